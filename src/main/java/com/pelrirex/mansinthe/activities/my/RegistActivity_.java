/*
 * Lays out and wires the sign-up screen by reusing the forgotten-password layout. onCreate makes
 * viewHelper the current notifier just long enough to register this listener. setContentView then
 * inflates the layout and notifies viewHelper, which runs onViewChanged. That binds the fields,
 * attaches the code, submit and back click handlers, and finally calls afterViews to relabel the
 * title and the submit button.
 */
package com.pelrirex.mansinthe.activities.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

/**
 * Subclass that inflates activity_forget_pwd (the same phone, code and two password fields),
 * binds views and the three click handlers, then calls afterViews.
 */
public final class RegistActivity_
    extends RegistActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring the previous notifier after super.onCreate keeps the registration tied to
        // viewHelper and to no other screen.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // This runs after the notifier swap but still reaches onViewChanged, because the
        // overridden setContentView notifies viewHelper directly.
        setContentView(R.layout.activity_forget_pwd);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    public static RegistActivity_.IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        etPwdAgain = ((android.widget.EditText) finder.findViewById(R.id.etForgetPwdNewPwdAgain));
        etPwd = ((android.widget.EditText) finder.findViewById(R.id.etForgetPwdNewPwd));
        etAuthCode = ((android.widget.EditText) finder.findViewById(R.id.etForgetPwdAuthCode));
        btnGetAuthCode = ((android.widget.Button) finder.findViewById(R.id.btnGetAuthCode));
        btnSubmit = ((android.widget.Button) finder.findViewById(R.id.btnForgetPwdUpload));
        etPhone = ((android.widget.EditText) finder.findViewById(R.id.etForgetPwdPhone));
        tvTitle = ((android.widget.TextView) finder.findViewById(R.id.tvTitle));
        btnGetAuthCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requestCode();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submit();
            }
        });
        finder.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBack();
            }
        });
        // afterViews is called last so that the title and submit button it relabels are already
        // bound.
        afterViews();
    }

    /**
     * Explicit Intent to the subclass so view binding happens when the screen starts.
     */
    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, RegistActivity_.class);
        }

        /**
         * Returns the same Intent every time, so extras added to it stay on later calls.
         */
        public Intent getIntent() {
            return intent;
        }

    }

}
