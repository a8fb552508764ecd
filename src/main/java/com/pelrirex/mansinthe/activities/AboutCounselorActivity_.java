/*
 * Subclass that binds AboutCounselorActivity to its layout and intent extras using the
 * androidannotations view API. onCreate registers this object as a listener on its own notifier
 * and copies the "url" and "need_login" extras into the fields. It then sets the layout, and each
 * setContentView overload fires the notifier. The notifier's onViewChanged looks up the WebView
 * and close button and calls start, so the extras are in place before the url is built.
 * IntentBuilder creates intents that target this class.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.MyWebView;

public final class AboutCounselorActivity_
    extends AboutCounselorActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is set as current while the base onCreate runs and restored afterwards.
        // initFromBundle reads the extras before any views exist.
        final OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // This setContentView fires onViewChanged and therefore start, so the page begins loading
        // at the end of onCreate.
        setContentView(R.layout.activity_about_counselor);
    }

    private void initFromBundle(Bundle bundle) {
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

    public static AboutCounselorActivity_.IntentBuilder createIntentBuilder(Context context) {
        return new AboutCounselorActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is mapped to onBackPressed only when getSdkInt() returns less than 5 and only
        // on the first, non-repeated press.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        // super.onKeyDown still runs afterwards; for the back key the parent calls goBack and
        // returns true.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after every setContentView: it rebinds webView and closeView and calls start again, so
     * each call restarts initialization and the load.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        View closeButton;
        webView = ((MyWebView) finder.findViewById(R.id.wvContent));
        closeView = ((ImageView) finder.findViewById(R.id.ivClose));
        closeButton = finder.findViewById(R.id.ivClose);
        // The click listener is attached only when the layout contains ivClose, and a click closes
        // through goBack.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutCounselorActivity_.this.goBack();
                }

            });
        }
        start();
    }

    /**
     * Each extra is copied only when its key is present, so a missing key leaves the field as it
     * was: null url or false needLogin on first creation.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("url")) {
                url = extras.getString("url");
            }
            if (extras.containsKey("need_login")) {
                needLogin = extras.getBoolean("need_login");
            }
        }
    }

    /**
     * Replacing the intent re-reads its extras into url and needLogin; nothing here reloads the
     * page.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Wraps an Intent aimed at this activity; callers take it through getIntent and start it
     * themselves.
     */
    public static class IntentBuilder {

        private Context context;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, AboutCounselorActivity_.class);
        }

        public Intent getIntent() {
            return intent;
        }



        /**
         * Puts the "url" extra that injectExtras reads and returns this for chaining.
         */
        public AboutCounselorActivity_.IntentBuilder setUrl(String url) {
            intent.putExtra("url", url);
            return this;
        }

    }

}
