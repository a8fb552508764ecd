/*
 * Supplies the layout and binds the parent's view fields. onCreate registers for view-changed
 * notifications, and onCreateView inflates fragment_explore when the parent returns no view.
 * onViewCreated then fires the notification, so onViewChanged looks up the five views and calls
 * initViews. findViewById searches only the inflated root and returns null before it exists. The
 * two bus handlers are re-declared with @Subscribe and delegate to the parent.
 */
package com.pelrirex.mansinthe.counselor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.UserId;

public final class ExploreFragmentInjector extends ExploreFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    private View contentView_;
    private final org.androidannotations.api.view.OnViewChangedNotifier injector_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override()
    public void onCreate(final Bundle savedInstanceState) {
        // The injector is swapped in only around injectDependencies and super.onCreate, so the
        // listener registration lands on this fragment's notifier; the previous notifier is
        // restored afterwards.
        final org.androidannotations.api.view.OnViewChangedNotifier previousInjector_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousInjector_);
    }

    @Override()
    public View findViewById(final int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override()
    public android.view.View onCreateView(final android.view.LayoutInflater inflater,
            final android.view.ViewGroup container, final android.os.Bundle savedInstanceState) {
        // A view from the parent takes precedence; otherwise the layout is inflated without
        // attaching to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_explore, container, false);
        }
        return contentView_;
    }

    private void injectDependencies(final Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override()
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the root is in place; this triggers onViewChanged and with it the
        // whole fragment setup.
        injector_.notifyViewChanged(this);
    }

    @Override()
    public void onViewChanged(final org.androidannotations.api.view.HasViews hasViews) {
        progressBar = (ProgressBar) hasViews.findViewById(R.id.pbExplore);
        scrollView = (ScrollView) hasViews.findViewById(R.id.svExploreMain);
        titleText = (TextView) hasViews.findViewById(R.id.tvTitle);
        contentLayout = (LinearLayout) hasViews.findViewById(R.id.llExploreMain);
        backButton = (ImageView) hasViews.findViewById(R.id.ivBack);
        // Must follow the lookups, since setup reads titleText and backButton.
        initViews();
    }

    @Override()
    @com.squareup.otto.Subscribe()
    public void unBindCounselorRefresh(final UserId unBind) {
        super.unBindCounselorRefresh(unBind);
    }

    @Override()
    @com.squareup.otto.Subscribe()
    public void bindCounselorRefresh(final BoolFlag flag) {
        super.bindCounselorRefresh(flag);
    }
}
