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

import b.a.a.a.c;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.EmptyModel;
import com.pelrirex.mansinthe.data.EmptyRecord;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.f.a.h;

public final class MainActivity_ extends MainActivity implements b.a.a.a.a_2, b.a.a.a.b_2 {

    private final c injector = new c();

    @Override
    public void onCreate(Bundle bundle) {
        c geninjector = c.a(injector);
        initInjection(bundle);
        super.onCreate(bundle);
        c.a(geninjector);
        setContentView(R.layout.activity_main);
    }

    private void initInjection(Bundle bundle) {
        c.a((b.a.a.a.b_2) this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.a((b.a.a.a.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams) {
        super.setContentView(view, layoutparams);
        injector.a((b.a.a.a.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.a((b.a.a.a.a_2) this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        if (b.a.a.a_2.a() < 5 && (i == KeyEvent.KEYCODE_BACK) && (keyevent.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void a(b.a.a.a.a_2 finder) {
        viewPager = (ViewPager) finder.findViewById(R.id.vpMain);
        unreadMsgText = (TextView) finder.findViewById(R.id.tvMyUnReadNum);
        myCounselorTab = (TextView) finder.findViewById(R.id.tvMainMyCounselor);
        tabLayout = (LinearLayout) finder.findViewById(R.id.tabMain);
        msgCenterTab = (TextView) finder.findViewById(R.id.tvMainTabMsgCenter);
        myTab = (TextView) finder.findViewById(R.id.tvMainTabMy);
        exploreTab = (TextView) finder.findViewById(R.id.tvMainTabExplore);
        init();

    }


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

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        injectExtras();
    }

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

        public IntentBuilder setCurrentTab(int s) {
            intent.putExtra("current_tab", s);
            return this;
        }

        public IntentBuilder setCounselor(MyCounselorsDataItem s) {
            intent.putExtra("bindingCounselor", s);
            return this;
        }

    }

    @Override
    @h
    public void LogOut(EmptyModel emptyModel) {
        super.LogOut(emptyModel);
    }

    @Override
    @h
    public void getLastestMsg(EmptyRecord record) {
        super.getLastestMsg(record);
    }
}
