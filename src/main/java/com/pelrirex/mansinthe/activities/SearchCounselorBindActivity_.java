/*
 * Subclass that runs the parent screen's setup once its layout exists. onCreate puts its own
 * view-change notifier in place around super.onCreate, which registers this instance as a
 * listener. It then sets the layout, and each setContentView variant fires onViewChanged.
 * onViewChanged fills the parent's view fields, wires the back view to exitActivity, and calls
 * initialize. IntentBuilder gives callers an explicit Intent for this class.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.CityInfo;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.views.EmptyView;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class SearchCounselorBindActivity_
    extends SearchCounselorBindActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the view-change listeners registered while onCreate runs.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With this notifier in place, the listener registered in initInjection lands here; the
        // previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so view binding and initialize run after
        // super.onCreate.
        setContentView(R.layout.activity_search_counselor_bind);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content-view variant notifies, so a later layout change binds views and runs
        // initialize again.
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    public static SearchCounselorBindActivity_.IntentBuilder intentBuilder(Context context) {
        return new SearchCounselorBindActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDKs older than ECLAIR, a first back press goes to onBackPressed; the key still
        // reaches the parent's handling.
        if ((SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if ((event.getRepeatCount() == 0)) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(final HasViews finder) {
        // The parent's fields are filled here before initialize reads them.
        titleView = ((TextView) finder.findViewById(R.id.tvTitle));
        scrollView = ((ScrollView) finder.findViewById(R.id.svMain));
        emptyView = ((EmptyView) finder.findViewById(R.id.llListEmpty));
        refreshLayout = ((PullToRefreshLayout) finder.findViewById(R.id.ptr_layout));
        gridView = ((GridViewWithHeaderAndFooter) finder.findViewById(R.id.gvRecommendCounselor));
        {
            View view = finder.findViewById(R.id.ivBack);
            // The back view is optional; without it, no click handler is set.
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        SearchCounselorBindActivity_.this.exitActivity();
                    }

                }
                );
            }
        }
        initialize();
    }

    @Override
    @Subscribe
    public void LoginSuccessed(CounselorHolder holder) {
        // The event handlers are declared again with @Subscribe on this class and forward to the
        // parent's handlers.
        super.LoginSuccessed(holder);
    }

    @Override
    @Subscribe
    public void bindSuccessed(BoolFlag flag) {
        super.bindSuccessed(flag);
    }

    @Override
    @Subscribe
    public void onLocationChanged(CityInfo location) {
        super.onLocationChanged(location);
    }


    /**
     * build returns the same Intent object on every call.
     */
    public static class IntentBuilder {

        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, SearchCounselorBindActivity_.class);
        }

        public Intent build() {
            return intent;
        }

    }

}
