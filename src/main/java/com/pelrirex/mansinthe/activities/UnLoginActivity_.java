/*
 * Subclass of UnLoginActivity that finds the layout's views, assigns them to the parent's fields,
 * attaches click handlers and then calls setup. onCreate registers this object on its own
 * OnViewChangedNotifier, and each setContentView variant then notifies it, which runs
 * onViewChanged. The bus handlers are declared again here with @Subscribe and forward to the
 * parent. IntentBuilder makes an Intent aimed at this class.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.data.CounselorSummaryHolder;
import com.squareup.otto.Subscribe;

public final class UnLoginActivity_ extends UnLoginActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // injectionHelper is the current notifier only while initInjector and super.onCreate run,
        // so the static registerOnViewChangedListener call attaches this object to
        // injectionHelper; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Loading the layout after super.onCreate triggers onViewChanged, which ends in setup, so
        // the parent's initialization finds its view fields already assigned.
        setContentView(R.layout.activity_un_login);
    }

    private void initInjector(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each setContentView variant hands this activity to the helper, which calls onViewChanged(finder) to
        // bind views.
        injectionHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        injectionHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static IntentBuilder builder(Context context)
    {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Before Eclair the first, non-repeated Back press goes to onBackPressed; the key still
        // goes to the parent in every case.
        if(org.androidannotations.api.SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder)
    {
        bindNumberInput = (EditText)finder.findViewById(R.id.etBindNum);
        counselorNameText = (TextView)finder.findViewById(R.id.tvCounselorName);
        bindButton = (Button)finder.findViewById(R.id.btnBind);
        bindCounselorLayout = (RelativeLayout)finder.findViewById(R.id.rlBindCounselor);
        counselorAvatar = (ImageView)finder.findViewById(R.id.ivCounselorAvatar);
        bottomLayout = (LinearLayout)finder.findViewById(R.id.llUnLoginBottom);
        // Each clickable view is null-checked, so a layout lacking one just gets no handler;
        // btnBind is both stored as bindButton and wired to bindCounselor.
        View view = finder.findViewById(R.id.tvLogin);
        if(view != null)
        {
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    openWechatLogin();
                }

            });
        }
        view = finder.findViewById(R.id.ivQrCode);
        if(view != null)
        {
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    openQrScanner();
                }

            });
        }
        view = finder.findViewById(R.id.btnBind);
        if(view != null)
        {
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    bindCounselor();
                }

            });
        }
        view = finder.findViewById(R.id.tvUnbindRecommend);
        if(view != null)
        {
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    openRecommend();
                }

            });
        }
        view = finder.findViewById(R.id.tvRegister);
        if(view != null)
        {
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    openRegister();
                }

            });
        }
        view = finder.findViewById(R.id.ivAboutCounselor);
        if(view != null)
        {
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    openAboutCounselor();
                }

            });
        }
        // Called last, so initComponents in the parent runs only after every view field above is
        // set; a view missing from the layout leaves its field null.
        setup();
    }

    @Override
    @Subscribe
    public void LoginSuccessed(CounselorHolder event)
    {
        super.LoginSuccessed(event);
    }

    @Override
    @Subscribe
    public void QrCodeSuccess(CounselorSummaryHolder event)
    {
        super.QrCodeSuccess(event);
    }



    public static class IntentBuilder
    {

        /**
         * Returns the same Intent instance each time, so extras a caller adds to it affect a later
         * start().
         */
        public Intent getIntent()
        {
            return intent;
        }

        public void start()
        {
            context.startActivity(intent);
        }

        private Context context;
        private final Intent intent;



        public IntentBuilder(Context context)
        {
            this.context = context;
            // The target is this class, not UnLoginActivity, so the view wiring above runs when
            // the screen is launched.
            intent = new Intent(context, UnLoginActivity_.class);
        }


    }

}
