/*
 * Subclass that reads the sex and credit_num extras and binds the three text views and the back
 * button through the AndroidAnnotations view-change notifier. Extras are copied before
 * super.onCreate, and the layout is set afterwards. Setting the layout fires onViewChanged, which
 * finds the views and then calls init, so bindTexts runs with both extras already read.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class CreditIntroActivity_
    extends CreditIntroActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current only while the listener registers, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged and so init.
        setContentView(R.layout.activity_credit_intro);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each extra is copied only when its key exists. A missing credit_num leaves creditNum null,
     * and the number view is then set with null text.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("sex")) {
                sex = extras_.getString("sex");
            }
            if (extras_.containsKey("credit_num")) {
                creditNum = extras_.getString("credit_num");
            }
        }
    }

    /**
     * Each variant re-notifies, so a later setContentView would bind the views and run init again.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5, a first back press also calls onBackPressed, and then the parent's
        // back handling runs goBack.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        tvCreditNumTitle = ((TextView) hasViews.findViewById(R.id.tvCreditNumTitle));
        tvTitle = ((TextView) hasViews.findViewById(R.id.tvTitle));
        tvCreditNum = ((TextView) hasViews.findViewById(R.id.tvCreditNum));
        {
            // Without ivBack in the layout, no click handler is set.
            View view = hasViews.findViewById(R.id.ivBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreditIntroActivity_.this.goBack();
                    }

                }
                );
            }
        }
        // Called last, after all three text views are assigned, because bindTexts writes to each
        // of them.
        init();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // New extras replace sex and creditNum, but the texts are not rebound until init runs
        // again.
        super.setIntent(newIntent);
        injectExtras_();
    }

}
