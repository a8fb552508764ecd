/*
 * Concrete screen class that fills ServiceRecordsActivity's fields from the intent and the layout
 * before its setup runs. In onCreate the extras num, service_tourist_count, uid and sex are copied
 * into fields. setContentView then triggers onViewChanged, which looks up the views, wires the
 * back button and calls initialize. Because initialize sends the first request at once, uid has to
 * be read first, and reading the extras before setting the layout ensures that.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class ServiceRecordsActivity_ extends ServiceRecordsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The local notifier is current only while super.onCreate runs, and the previous one is
        // then restored. The layout is set afterwards, and each setContentView variant notifies
        // this instance's listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_services);
    }

    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    public static ServiceRecordsActivity_.IntentBuilder builderFor(Context context) {
        return new ServiceRecordsActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the first press of the back key is routed to onBackPressed; the parent
        // onKeyDown still runs after that.
        if ((SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        recordNumText = ((TextView) finder.findViewById(R.id.tvServiceRecordListNum));
        refreshLayout = ((PullToRefreshLayout) finder.findViewById(R.id.ptr_layout));
        listView = ((ListView) finder.findViewById(R.id.lvService));
        titleText = ((TextView) finder.findViewById(R.id.tvTitle));
        {
            View view = finder.findViewById(R.id.ivBack);
            // The back button may be absent from the layout; without it only the hardware back key
            // leaves the screen.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        goBack();
                    }

                }
                );
            }
        }
        initialize();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        // Each key is copied only when present, so missing keys keep the field defaults such as
        // "0". The counts read here are replaced by updateHeader once the first page loads.
        if (extras_!= null) {
            if (extras_.containsKey("num")) {
                serviceNum = extras_.getString("num");
            }
            if (extras_.containsKey("service_tourist_count")) {
                touristCount = extras_.getString("service_tourist_count");
            }
            if (extras_.containsKey("uid")) {
                userId = extras_.getString("uid");
            }
            if (extras_.containsKey("sex")) {
                sex = extras_.getString("sex");
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        // Reads the extras again so a replacement intent updates uid and the counts; views are not
        // bound again.
        super.setIntent(intent);
        injectExtras();
    }

    /**
     * build returns the held intent itself, which targets this class, so any extras the caller
     * puts on it travel with it.
     */
    public static class IntentBuilder {

        private Context context;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, ServiceRecordsActivity_.class);
        }

        public Intent build() {
            return intent;
        }

    }

}
