/*
 * Binds ForgetPwdActivity to activity_forget_pwd through the AndroidAnnotations notifier.
 * Inflating the layout calls onViewChanged, which assigns the six view fields, wires the get-code,
 * submit and back buttons, and finally calls afterViews. Start the screen through intentFor so
 * this class is launched rather than the base one; the base class sets no layout and never reaches
 * afterViews.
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

public final class ForgetPwdActivity_
    extends ForgetPwdActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewHelper is the static notifier only during super.onCreate, so injectSavedState
        // registers this activity with it; the earlier notifier is restored before the layout is
        // inflated.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectSavedState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Inflating here fires viewHelper.notifyViewChanged, which runs onViewChanged on this
        // activity.
        setContentView(R.layout.activity_forget_pwd);
    }

    private void injectSavedState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }


    /**
     * Each overload notifies, so a second setContentView call rebinds the fields and repeats
     * afterViews, including the title setup and the delayed keyboard post.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    public static ForgetPwdActivity_.IntentBuilder intentFor(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        etForgetPwdNewPwdAgain = ((android.widget.EditText) finder.findViewById(R.id.etForgetPwdNewPwdAgain));
        etForgetPwdNewPwd = ((android.widget.EditText) finder.findViewById(R.id.etForgetPwdNewPwd));
        etForgetPwdAuthCode = ((android.widget.EditText) finder.findViewById(R.id.etForgetPwdAuthCode));
        // btnGetAuthCode must be assigned before afterViews, because stopCountdown and the
        // countdown ticks write to it.
        btnGetAuthCode = ((android.widget.Button) finder.findViewById(R.id.btnGetAuthCode));
        etForgetPwdPhone = ((android.widget.EditText) finder.findViewById(R.id.etForgetPwdPhone));
        tvTitle = ((android.widget.TextView) finder.findViewById(R.id.tvTitle));
        {
            // Each click handler is attached only if its id is in the layout; otherwise that
            // action is silently unavailable.
            View view = finder.findViewById(R.id.btnGetAuthCode);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        requestCode();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.btnForgetPwdUpload);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        submit();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.ivBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        goBack();
                    }

                }
                );
            }
        }
        // Runs after all fields and listeners are set, which init depends on.
        afterViews();
    }

    public static class IntentBuilder {

        private final Intent intent;

        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            // The intent names the subclass, so launching it triggers the binding above.
            intent = new Intent(context, ForgetPwdActivity_.class);
        }

        public Intent getIntent() {
            return intent;
        }

    }

}
