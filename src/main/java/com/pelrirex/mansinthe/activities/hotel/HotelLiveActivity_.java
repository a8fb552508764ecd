/*
 * Binds HotelLiveActivity's views from the activity_hotel_live layout and then starts its setup.
 * onCreate installs this instance's notifier while the parent onCreate runs, restores the previous
 * one, then sets the layout. Each setContentView overload fires the notifier, which calls
 * onViewChanged to look up refreshLayout and gridView, wire the back button and run initViews.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class HotelLiveActivity_
    extends HotelLiveActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        // Registers this activity on the notifier installed just above, so onViewChanged receives
        // the later view-change callbacks.
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Setting the layout sets off the view binding in onViewChanged(), and that in turn runs initViews.
        setContentView(R.layout.activity_hotel_live);
    }

    private void registerViewListener(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not route back presses to onBackPressed, so this
        // does it for the first press (repeat count 0); newer versions go straight to super.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        refreshLayout = ((PullToRefreshLayout) finder.findViewById(R.id.ptr_layout));
        gridView = ((GridViewWithHeaderAndFooter) finder.findViewById(R.id.gvHotelLive));
        View view = finder.findViewById(R.id.ivBack);
        // The back button is optional in the layout; without it no click handler is attached.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    exit();
                    return ;
                }
            }
            );
        }
        // Runs last so initViews finds refreshLayout and gridView already assigned.
        initViews();
    }

}
