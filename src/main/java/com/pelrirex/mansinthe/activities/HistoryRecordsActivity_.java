/*
 * Subclass of HistoryRecordsActivity that reads the days, sex and uid extras into the parent's
 * fields, looks up its views, wires the back button and then calls afterViews. onCreate injects
 * the extras before the layout is set. setContentView then notifies the view injector, which calls
 * onViewChanged, so the parent sees both its fields and its views when afterViews runs. The nested
 * Builder creates intents that carry the same extra keys that injectExtras reads.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.AnimatedExpandableListView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class HistoryRecordsActivity_ extends HistoryRecordsActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public static HistoryRecordsActivity_.Builder intentBuilder(Context context) {
        return new HistoryRecordsActivity_.Builder(context);
    }

    /**
     * Each chained setter puts one string extra and returns the builder; build returns the
     * accumulated intent.
     */
    public static class Builder {

        private final Intent intent;

        private Context context;

        public Builder(Context context) {
            this.context = context;
            intent = new Intent(context, HistoryRecordsActivity_.class);
        }

        public Intent build() {
            return intent;
        }

        public HistoryRecordsActivity_.Builder days(String days) {
            intent.putExtra("days", days);
            return this;
        }

        public HistoryRecordsActivity_.Builder sex(String sex) {
            intent.putExtra("sex", sex);
            return this;
        }

        public HistoryRecordsActivity_.Builder uid(String uid) {
            intent.putExtra("uid", uid);
            return this;
        }
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // The casts assume activity_history_records holds views of these types under these ids; an
        // id missing from the layout leaves its field null.
        titleLayout = (RelativeLayout) finder.findViewById(R.id.rlTitleBg);
        listView = (AnimatedExpandableListView) finder.findViewById(R.id.aelvHistory);
        refreshLayout = (PullToRefreshLayout) finder.findViewById(R.id.ptr_layout);
        titleText = (TextView) finder.findViewById(R.id.tvTitle);
        View view = finder.findViewById(R.id.ivBack);
        // The back button gets a listener only if the layout contains it, and a click calls goBack
        // just as the back key does.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HistoryRecordsActivity_.this.goBack();
                }
            });
        }
        // Runs on every notifyViewChanged, so each setContentView call reruns the parent's init.
        afterViews();
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        // A key absent from the bundle leaves its field at the previous value, which is null on
        // first launch.
        if (extras != null) {
            if (extras.containsKey("days"))
                days = extras.getString("days");
            if (extras.containsKey("sex"))
                sex = extras.getString("sex");
            if (extras.containsKey("uid"))
                uid = extras.getString("uid");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The local injector is current only around super.onCreate, so initInjection registers
        // this activity with it; the previous notifier is restored afterward.
        OnViewChangedNotifier oldInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldInjector);
        setContentView(R.layout.activity_history_records);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads its extras into the fields.
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so view lookup happens whichever variant is
        // used.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, a first back press with no repeat is routed to onBackPressed; in
        // every case the key is then passed to the parent handler.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
