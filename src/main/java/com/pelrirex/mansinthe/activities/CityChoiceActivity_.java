/*
 * Attaches CityChoiceActivity's views, click handlers and letter headers in the order that class
 * depends on. onCreate registers this activity with its own notifier and loads headers before the
 * parent's onCreate runs. It then sets activity_city_choice, which fires onViewChanged: every view
 * field is assigned, back and cancel are wired, and setup() is called. IntentBuilder produces only
 * a plain Intent aimed at this class, with no extras.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class CityChoiceActivity_ extends CityChoiceActivity implements org.androidannotations.api.view.HasViews, OnViewChangedListener {
    /**
     * Receives this activity as a listener in initialize; each setContentView variant notifies it
     * so the views are bound again.
     */
    private final OnViewChangedNotifier registry = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With registry swapped in, the registration in initialize lands here; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.registry);
        this.initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Setting the layout triggers onViewChanged(finder), which binds the views and runs setup().
        this.setContentView(R.layout.activity_city_choice);
    }

    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loaded before any layout is set, because setup(), reached from onViewChanged, builds the
        // sidebar letters from headers.
        this.headers = this.getResources().getStringArray(R.array.city_headers_china);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content view change reruns onViewChanged and so runs setup() again.
        this.registry.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.registry.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.registry.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static CityChoiceActivity_.IntentBuilder createIntentBuilder(Context context) {
        return new CityChoiceActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super here is CityChoiceActivity.onKeyDown, which consumes the back key and schedules
        // the delayed closeActivity.
        if(org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // All fields are assigned before setup() runs at the end, because setup dereferences every
        // one of them.
        this.searchResultsList = (ListView)finder.findViewById(R.id.lvSearchCitiesByKey);
        this.cancelButton = (TextView)finder.findViewById(R.id.tvCancel);
        this.marginFirst = finder.findViewById(R.id.vMarginFirst);
        this.citiesList = (StickyListHeadersListView)finder.findViewById(R.id.lvCities);
        this.loadingBar = (ProgressBar)finder.findViewById(R.id.pbLoading);
        this.quickSearchBar = (LinearLayout)finder.findViewById(R.id.llQuickSearch);
        this.titleSearch = (EditText)finder.findViewById(R.id.etTitleSearch);
        this.marginSecond = finder.findViewById(R.id.vMarginSecond);
        this.backButton = (ImageView)finder.findViewById(R.id.ivBack);
        View ivBack = finder.findViewById(R.id.ivBack);
        if(ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The on-screen back button closes at once, without the 200 ms delay used for
                    // the hardware back key.
                    CityChoiceActivity_.this.closeActivity();
                }
            });
        }

        View tvCancel = finder.findViewById(R.id.tvCancel);
        if(tvCancel != null) {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel hides the keyboard, drops focus from the search box and empties its
                    // text.
                    CityChoiceActivity_.this.clearSearch();
                }
            });
        }

        this.setup();
    }

    public static class IntentBuilder {
        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, CityChoiceActivity_.class);
        }

        public Intent build() {
            return this.intent;
        }
    }
}
