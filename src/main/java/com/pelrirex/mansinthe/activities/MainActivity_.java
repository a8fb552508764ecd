/*
 * Binds MainActivity to its layout and launch intent. onCreate installs its own
 * OnViewChangedNotifier and reads the extras before the base onCreate, then restores the previous
 * notifier and sets the layout, which triggers onViewChanged to look up every view and call init.
 * setIntent reads the extras again, and IntentBuilder writes the same keys, so a relaunch can
 * choose the tab and counselor. The subscriber methods are repeated with @Subscribe and forward to
 * the base class.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.EmptyModel;
import com.pelrirex.mansinthe.data.EmptyRecord;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.squareup.otto.Subscribe;

public final class MainActivity_ extends MainActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Holds this activity as its view listener; setContentView notifies it to bind views.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // The previous notifier is swapped back after the base onCreate so listeners registered
        // meanwhile go to this activity's injector.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        initInjection(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the base onCreate, so views are bound and init runs from
        // here.
        setContentView(R.layout.activity_main);
    }

    private void initInjection(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK versions below 5 a first, non-repeated back press also goes to onBackPressed;
        // MainActivity.onKeyDown still runs afterwards.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        viewPager = (ViewPager) finder.findViewById(R.id.vpMain);
        unreadMsgText = (TextView) finder.findViewById(R.id.tvMyUnReadNum);
        myCounselorTab = (TextView) finder.findViewById(R.id.tvMainMyCounselor);
        tabLayout = (LinearLayout) finder.findViewById(R.id.tabMain);
        msgCenterTab = (TextView) finder.findViewById(R.id.tvMainTabMsgCenter);
        myTab = (TextView) finder.findViewById(R.id.tvMainTabMy);
        exploreTab = (TextView) finder.findViewById(R.id.tvMainTabExplore);
        // Runs init only after every view field above is set.
        init();

    }


    /**
     * Fields change only when a key is present, so currentTab keeps 0 and counselor stays null
     * when absent.
     */
    private void injectExtras() {
        Bundle bundle;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("current_tab")) {
                currentTab = bundle.getInt("current_tab");
            }
            if (bundle.containsKey("bindingCounselor")) {
                this.counselor = (MyCounselorsDataItem) bundle.getSerializable("bindingCounselor");

            }
        }

    }

    /**
     * Re-reading extras here lets a new intent's "current_tab" reach currentTab before onResume
     * moves the pager.
     */
    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        injectExtras();
    }

    /**
     * Builds an intent aimed at MainActivity_ using the same extra keys injectExtras reads.
     */
    public static class IntentBuilder {
        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, MainActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        /**
         * Stored under "current_tab"; it selects the page when the activity starts or resumes.
         */
        public IntentBuilder setCurrentTab(int tab) {
            intent.putExtra("current_tab", tab);
            return this;
        }

        /**
         * Stored as a Serializable extra under "bindingCounselor".
         */
        public IntentBuilder setCounselor(MyCounselorsDataItem counselor) {
            intent.putExtra("bindingCounselor", counselor);
            return this;
        }

    }

    /**
     * Forwards EmptyModel events to the base logout handling.
     */
    @Override
    @Subscribe
    public void LogOut(EmptyModel emptyModel) {
        super.LogOut(emptyModel);
    }

    /**
     * Forwards EmptyRecord events to the base handler, which starts a message fetch.
     */
    @Override
    @Subscribe
    public void getLastestMsg(EmptyRecord record) {
        super.getLastestMsg(record);
    }
}
