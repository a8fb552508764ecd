/*
 * Binds GuideActivity to its layout. onCreate installs its own notifier while it registers itself,
 * restores the previous one after super.onCreate and then sets the layout. Each setContentView
 * variant then fires onViewChanged, which binds the start button and the pager, wires the button
 * to goToHome and calls setupViews. No extras are read, so GuideIntentBuilder only targets the
 * class.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class GuideActivity_
    extends GuideActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in initInjection goes to injector only while injector is installed
        // here.
        OnViewChangedNotifier backup = OnViewChangedNotifier.replaceNotifier(injector);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(backup);
        setContentView(R.layout.activity_guide);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public static GuideActivity_.GuideIntentBuilder newIntentBuilder(Context context) {
        return new GuideActivity_.GuideIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back maps to onBackPressed only when getSdkInt() is below 5 and on the first press of the key.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    {
                        if (event.getRepeatCount() == 0) {
                            onBackPressed();
                        }
                        break;
                    }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // btnStart is looked up twice: once as the field that the page listener shows and hides,
        // and once for its click listener.
        startButton = ((Button) finder.findViewById(R.id.btnStart));
        viewPager = ((ViewPager) finder.findViewById(R.id.vpGuidance));
        View view_btn = finder.findViewById(R.id.btnStart);
        if (view_btn!= null) {
            view_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GuideActivity_.this.goToHome();
                }

            }
            );
        }
        // Must come after the lookups, because setupViews sets the adapter on viewPager straight
        // away.
        setupViews();
    }

    public static class GuideIntentBuilder {

        private Context context;
        private final Intent intent;

        public GuideIntentBuilder(Context context) {
            this.context = context;
            // The intent carries no extras, and build returns it as it is.
            intent = new Intent(context, GuideActivity_.class);
        }

        public Intent build() {
            return intent;
        }

    }

}
