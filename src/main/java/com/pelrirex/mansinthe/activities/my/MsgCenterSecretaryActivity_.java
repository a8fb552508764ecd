/*
 * Subclass of MsgCenterSecretaryActivity that reads the launch extras and binds the views. The
 * extras "push" and "unread_num" are read before super.onCreate and read again whenever setIntent
 * is called. Setting the layout fires the swapped-in notifier, which reaches onViewChanged: it
 * assigns the pull layout, title, empty view and list, wires the back button to goBack, and
 * finally calls initialize. The nested builder makes an Intent for this subclass and can carry the
 * unread count.
 */
package com.pelrirex.mansinthe.activities.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.EmptyView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class MsgCenterSecretaryActivity_
    extends MsgCenterSecretaryActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped for this activity's own and restored after
        // super.onCreate, so the listener registered meanwhile belongs to this activity.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        // The extras are read before the layout is set, so fromPush and unreadCount already hold
        // their values when initialize runs.
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Setting the layout notifies the listener, which leads to onViewChanged and then
        // initialize.
        setContentView(R.layout.activity_msg_center_secretary);
    }

    private void initInjector(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    public static MsgCenterSecretaryIntentBuilder createIntentBuilder(Context context) {
        return new MsgCenterSecretaryIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        pullLayout = ((PullToRefreshLayout) viewFinder.findViewById(R.id.ptr_layout));
        titleView = ((TextView) viewFinder.findViewById(R.id.tvTitle));
        emptyView = ((EmptyView) viewFinder.findViewById(R.id.llListEmpty));
        listView = ((ListView) viewFinder.findViewById(R.id.lvMsg));
        View backButton = viewFinder.findViewById(R.id.ivBack);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    goBack();
                }
            });
        }
        // initialize runs last because its set-up uses all four view fields assigned above.
        initialize();
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each key is checked first, so an absent extra keeps the field's default: false for
            // fromPush and 0 for unreadCount.
            if (extras.containsKey("push")) {
                fromPush = extras.getBoolean("push");
            }
            if (extras.containsKey("unread_num")) {
                unreadCount = extras.getInt("unread_num");
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        // Only the extra fields are refreshed here. The list and title are not rebuilt from the
        // new values.
        super.setIntent(intent);
        injectExtras();
    }


    public static class MsgCenterSecretaryIntentBuilder {

        private Context context;
        private final Intent intent;

        public MsgCenterSecretaryIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, MsgCenterSecretaryActivity_.class);
        }

        public Intent getIntent() {
            return intent;
        }

        /**
         * Returns the builder so calls can be chained before getIntent. The builder has no method
         * that sets the push extra.
         */
        public MsgCenterSecretaryIntentBuilder withUnreadNum(int num) {
            intent.putExtra("unread_num", num);
            return this;
        }

    }

}
