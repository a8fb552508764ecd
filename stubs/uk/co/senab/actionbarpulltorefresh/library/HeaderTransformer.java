// Stand-in for ActionBar-PullToRefresh's HeaderTransformer (uk.co.senab.actionbarpulltorefresh.library):
// the header view's controller, told by PullToRefreshLayout at each stage of a pull.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

/**
 * Every hook is an empty default here, unlike the library, where they are abstract.
 */
public abstract class HeaderTransformer {

    public void onViewCreated(Activity activity, View headerView) {
    }

    public void onReset() {
    }

    public void onPulled(float percentagePulled) {
    }

    public void onRefreshStarted() {
    }

    public void onReleaseToRefresh() {
    }

    public void onRefreshMinimized() {
    }

    public boolean showHeaderView() {
        return false;
    }

    public boolean hideHeaderView() {
        return false;
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
