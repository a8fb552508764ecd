/*
 * Subclass of PhotosActivity that reads the uid extra, binds the three views and the back arrow,
 * and starts the screen once the layout is set. onCreate registers this object as view listener on
 * its own notifier and injects extras before super.onCreate, then restores the previous notifier
 * and sets activity_photos. Each setContentView override then calls onViewChanged, which finds the
 * views and finally runs initAll. PhotosActivityIntentBuilder builds the intent that launches it
 * with a uid.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class PhotosActivity_
    extends PhotosActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers here ties the listener registration in initInjection to this
        // instance's viewHelper.
        OnViewChangedNotifier oldViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldViewHelper);
        // This call comes after the notifier is restored and still reaches onViewChanged, because
        // viewHelper holds the registered listener.
        setContentView(R.layout.activity_photos);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static PhotosActivityIntentBuilder intentBuilder(Context context) {
        return new PhotosActivityIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below ECLAIR is a first, non-repeated back press routed to onBackPressed; on later
        // versions default key handling is left alone.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        pullToRefreshLayout = ((PullToRefreshLayout) finder.findViewById(R.id.ptr_layout));
        titleView = ((TextView) finder.findViewById(R.id.tvTitle));
        gridView = ((GridViewWithHeaderAndFooter) finder.findViewById(R.id.gvPhotos));
        {
            View view = finder.findViewById(R.id.ivBack);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        exit();
                    }

                }
                );
            }
        }
        // Runs last so the fields initAll depends on are assigned; a view id missing from the
        // layout leaves its field null.
        initAll();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // uid is only overwritten when the key is present, so an intent without it keeps the
            // previous value.
            if (extras_.containsKey("uid")) {
                uid = extras_.getString("uid");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so a replaced intent updates uid; photos already loaded are not reloaded
        // here.
        injectExtras();
    }

    public static class PhotosActivityIntentBuilder {

        private final Intent intent;
        private Context context;

        public PhotosActivityIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, PhotosActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        /**
         * Returns the builder so calls can chain before get().
         */
        public PhotosActivityIntentBuilder setUid(String uid) {
            intent.putExtra("uid", uid);
            return this;
        }

    }

}
