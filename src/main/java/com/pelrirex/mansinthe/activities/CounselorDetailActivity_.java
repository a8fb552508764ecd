/*
 * Subclass that fills the counselor field from extras and wires the back button through the
 * AndroidAnnotations view-change notifier, then starts the screen. onCreate reads extras before
 * super.onCreate and sets the layout afterwards. Setting the layout fires onViewChanged, which
 * binds the back button and calls init, so init sees the counselor already read. IntentBuilder_
 * puts the counselor under the same key that injectExtras_ reads.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.CounselorDataItem;

public final class CounselorDetailActivity_
    extends CounselorDetailActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current only while init_ registers the listener, and the
        // previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged and thus init, so it has to follow super.onCreate.
        setContentView(R.layout.activity_counselor_detail_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * The counselor is stored as a Serializable extra. If the key is missing, the field is left
     * unchanged.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("counselor")) {
                counselor = ((CounselorDataItem) extras_.getSerializable("counselor"));
            }
        }
    }

    /**
     * Every setContentView variant re-notifies, so a later call would run init again and replace
     * the fragment once more.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static CounselorDetailActivity_.IntentBuilder_ createIntentBuilder(Context context) {
        return new CounselorDetailActivity_.IntentBuilder_(context);
    }

    public static CounselorDetailActivity_.IntentBuilder_ createIntentBuilder(Fragment fragment) {
        return new CounselorDetailActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5, a first back press also calls onBackPressed. The parent's onKeyDown
        // then posts the delayed exit.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        {
            View view = hasViews.findViewById(R.id.ivBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CounselorDetailActivity_.this.goBack();
                    }

                }
                );
            }
        }
        // Runs after the back button is wired and the layout is set, since the fragment is placed
        // into a container from that layout.
        init();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the counselor from the new intent without running init again, so the shown
        // fragment keeps its old counselor.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private Fragment fragment_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, CounselorDetailActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context, so the fragment must be attached when this
         * is called.
         */
        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, CounselorDetailActivity_.class);
        }

        public Intent build() {
            return intent_;
        }

        /**
         * Stored under "counselor", the key injectExtras_ reads back.
         */
        public CounselorDetailActivity_.IntentBuilder_ withCounselor(CounselorDataItem counselor) {
            intent_.putExtra("counselor", counselor);
            return this;
        }

    }

}
