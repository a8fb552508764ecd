/*
 * Subclass that fills this screen's view fields and extras through the AndroidAnnotations
 * view-change notifier, then starts it. onCreate copies the uid extra into userId before
 * super.onCreate and sets the layout afterwards. Setting the layout fires onViewChanged, which
 * looks up the views, wires the back button and calls init. Because of this order, init runs with
 * the extras already read and the view fields assigned.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class CommentRecordsActivity_
    extends CommentRecordsActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers the listener, then puts the
        // previous one back so other screens are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies the registered listener, which runs onViewChanged and
        // therefore init.
        setContentView(R.layout.activity_comments);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * userId keeps its prior value when there are no extras or no uid key.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("uid")) {
                userId = extras_.getString("uid");
            }
        }
    }

    /**
     * Each setContentView variant notifies again, so a later call would bind the views and run
     * init a second time.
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

    public static CommentRecordsActivity_.IntentBuilder_ createIntentBuilder(Context context) {
        return new CommentRecordsActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On platforms below API level 5, a first back press also goes to onBackPressed.
        // super.onKeyDown then reaches the parent handler, which treats back as goBack.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // findViewById returns null for ids absent from the layout, leaving the matching field
        // null.
        tvCommentRate = ((TextView) hasViews.findViewById(R.id.tvCommentRate));
        tvTitle = ((TextView) hasViews.findViewById(R.id.tvTitle));
        rbComment = ((RatingBar) hasViews.findViewById(R.id.rbComment));
        lvComment = ((ListView) hasViews.findViewById(R.id.lvComment));
        tvCommentGrade = ((TextView) hasViews.findViewById(R.id.tvCommentGrade));
        ptr_layout = ((PullToRefreshLayout) hasViews.findViewById(R.id.ptr_layout));
        {
            View view = hasViews.findViewById(R.id.ivBack);
            // The back button is optional: without ivBack no click handler is set.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CommentRecordsActivity_.this.goBack();
                    }

                }
                );
            }
        }
        init();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The new intent's uid replaces userId, but init is not run again, so the list is not
        // reloaded.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Builds an intent aimed at this subclass. It adds no extras, so callers must put uid on the
     * intent themselves.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, CommentRecordsActivity_.class);
        }

        public Intent build() {
            return intent_;
        }

    }

}
