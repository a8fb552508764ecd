// Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh: the SetupWizard that wires a PullToRefreshLayout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static final class SetupWizard {
        private final Activity activity;
        private Options options;
        private View[] pullableViews;
        private int[] pullableIds;
        private OnRefreshListener listener;

        SetupWizard(Activity activity) {
            this.activity = activity;
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        public SetupWizard allChildrenArePullable() {
            pullableViews = null;
            pullableIds = null;
            return this;
        }

        public SetupWizard theseChildrenArePullable(View... views) {
            pullableViews = views;
            return this;
        }

        public SetupWizard theseChildrenArePullable(int... viewIds) {
            pullableIds = viewIds;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            View[] views = pullableViews;
            if (views == null && pullableIds != null) {
                views = new View[pullableIds.length];
                for (int i = 0; i < pullableIds.length; i++) {
                    views[i] = layout.findViewById(pullableIds[i]);
                }
            }
            // Without options, defaults are built with no header layout or transformer, unlike the
            // library, which supplies its default header and DefaultHeaderTransformer.
            layout.attach(activity, options != null ? options : Options.create().build(),
                    views == null ? null : Arrays.asList(views), listener);
        }
    }
}
