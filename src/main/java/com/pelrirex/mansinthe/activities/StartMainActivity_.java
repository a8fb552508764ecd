/*
 * Concrete splash class that binds StartMainActivity's views from activity_start and then calls
 * start. onCreate swaps in its own notifier around super.onCreate, registers itself as a listener,
 * and sets the layout afterwards. The setContentView overrides notify the listeners, which runs
 * onViewChanged, so start and its three-second timer begin only once all five view fields are set.
 */
package com.pelrirex.mansinthe.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.CircleImageView;

public final class StartMainActivity_ extends StartMainActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier bindingHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initInjections registers into bindingHelper because it is the current notifier at that
        // moment; restoring the previous notifier afterwards leaves other notifiers as they were.
        OnViewChangedNotifier bindingHelperWas = OnViewChangedNotifier.replaceNotifier(bindingHelper);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(bindingHelperWas);
        setContentView(R.layout.activity_start);
    }

    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindingHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindingHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindingHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the back key is routed to onBackPressed, which finishes the splash;
        // the parent key handling still runs.
        if ((SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        bindLayout = ((RelativeLayout) finder.findViewById(R.id.rlBind));
        nameText = ((TextView) finder.findViewById(R.id.tvCounselorName));
        avatarView = ((CircleImageView) finder.findViewById(R.id.civAvatar));
        tipsText = ((TextView) finder.findViewById(R.id.tvCounselorTips));
        // start needs these fields, because loadBoundCounselor changes the visibility of rlBind
        // and the default image at once.
        defaultImage = ((ImageView) finder.findViewById(R.id.ivStartDefault));
        start();
    }

}
