/*
 * Shows the screen reached after a successful custom-travel publish. It reads the "counselor" and
 * "publish_ret" extras into fields of TravelCustomPublishSuccessedActivity, sets the
 * activity_publish_successed layout, and then binds views and click handlers. Each setContentView
 * override fires viewNotifier, which calls onViewChanged on this activity because init_ registered
 * it while viewNotifier was the current notifier. onViewChanged assigns the view fields, wires the
 * scan, share and back clicks, and calls start() last. The nested builder creates a launching
 * Intent that uses the same extra keys.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.PublishRetData;
import com.pelrirex.mansinthe.views.CircleImageView;

public final class TravelCustomPublishSuccessedActivity_
    extends TravelCustomPublishSuccessedActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance only; it is made the current notifier while onCreate runs, and
     * fires after each content view is set.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // Extras are injected before super.onCreate, so the parent's onCreate already sees
        // counselor and publishData.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewNotifier);
        // Runs after the old notifier is restored; the override below calls notifyViewChanged,
        // which leads to onViewChanged.
        setContentView(R.layout.activity_publish_successed);
    }

    private void init_(Bundle savedInstanceState) {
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

    /**
     * Use as intentBuilder_(context).withCounselor(c).withPublishRet(p).getIntent() to get an
     * Intent aimed at this class.
     */
    public static TravelCustomPublishSuccessedActivity_.CustomPublishIntentBuilder_ intentBuilder_(Context context) {
        return new TravelCustomPublishSuccessedActivity_.CustomPublishIntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK levels below ECLAIR, and only for the first back event (repeat count 0), is
        // onBackPressed called here; in every case the event then goes to super and its result is
        // returned.
        if ((SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves a field null, and the cast throws if the view at an id has a
        // different type.
        avatarView = ((CircleImageView) hasViews.findViewById(R.id.civAvatar));
        titleText = ((TextView) hasViews.findViewById(R.id.tvTitle));
        actionButton = ((Button) hasViews.findViewById(R.id.btnShare));
        actionLayout = ((LinearLayout) hasViews.findViewById(R.id.llShare));
        hintText = ((TextView) hasViews.findViewById(R.id.tvPublishSuccessMatching));
        View view_btnScanMyTravelCustom = hasViews.findViewById(R.id.btnScanMyTravelCustom);
        if (view_btnScanMyTravelCustom!= null) {
            view_btnScanMyTravelCustom.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openOrder();
                }

            }
            );
        }
        // This is the same view stored in actionButton; its click runs onActionClick.
        View view_btnShare = hasViews.findViewById(R.id.btnShare);
        if (view_btnShare!= null) {
            view_btnShare.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onActionClick();
                }

            }
            );
        }
        View view_ivBack = hasViews.findViewById(R.id.ivBack);
        if (view_ivBack!= null) {
            view_ivBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    closePage();
                }

            }
            );
        }
        // start() runs only after every field and listener above is set, so it can use them.
        start();
    }

    /**
     * A null bundle or a missing key leaves the field as it was: null on first launch, or the
     * earlier value after setIntent.
     */
    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("counselor")) {
                counselor = ((CounselorDataItem) extras_.getSerializable("counselor"));
            }
            if (extras_.containsKey("publish_ret")) {
                publishData = ((PublishRetData) extras_.getSerializable("publish_ret"));
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        // Re-reads the extras so a new intent's values replace the fields; keys the new intent
        // lacks keep their old values.
        super.setIntent(intent);
        injectExtras();
    }

    /**
     * Builds the launch intent; the extra keys must match those read in injectExtras.
     */
    public static class CustomPublishIntentBuilder_ {

        private final Intent intent_;
        private Context context_;

        public CustomPublishIntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, TravelCustomPublishSuccessedActivity_.class);
        }

        /**
         * Returns the builder's own Intent, so with* calls made afterwards still change it.
         */
        public Intent getIntent() {
            return intent_;
        }

        public TravelCustomPublishSuccessedActivity_.CustomPublishIntentBuilder_ withCounselor(CounselorDataItem counselor) {
            // Read back with getSerializable; a second call replaces the earlier value under the
            // same key.
            intent_.putExtra("counselor", counselor);
            return this;
        }

        public TravelCustomPublishSuccessedActivity_.CustomPublishIntentBuilder_ withPublishRet(PublishRetData publishData) {
            intent_.putExtra("publish_ret", publishData);
            return this;
        }

    }

}
