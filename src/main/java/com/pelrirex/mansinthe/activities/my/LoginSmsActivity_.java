/*
 * Subclass of LoginSmsActivity that finds its views and attaches its click handlers once a layout
 * is set. onCreate makes this activity's own OnViewChangedNotifier the current one while
 * registering itself and running super.onCreate, then restores the previous notifier. The
 * following setContentView call fires that notifier, which reaches onViewChanged: it assigns the
 * four view fields, wires the confirm, back and get-code buttons to login, goBack and requestCode,
 * and then calls afterViews. The nested builder makes an Intent that targets this subclass.
 */
package com.pelrirex.mansinthe.activities.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class LoginSmsActivity_
    extends LoginSmsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, which is kept so it can be put
        // back once super.onCreate has run.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        // Registering here attaches this activity to viewInjector, because viewInjector is the
        // current notifier at this point.
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // The layout is set only after super.onCreate, so the field binding and afterViews run
        // after the base class has been created.
        setContentView(R.layout.activity_login_sms);
    }

    private void initInjector(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so the fields are looked up again whenever the
        // content view is replaced.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    public static LoginSmsIntentBuilder createIntentBuilder(Context context) {
        return new LoginSmsIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        etLoginCode = ((EditText) viewFinder.findViewById(R.id.etLoginSmsAuthCode));
        btnLoginGetCode = ((Button) viewFinder.findViewById(R.id.btnGetAuthCode));
        etLoginPhone = ((EditText) viewFinder.findViewById(R.id.etLoginSmsPhone));
        tvTitle = ((TextView) viewFinder.findViewById(R.id.tvTitle));
        // A listener is attached only when the id exists in the current layout. A missing view is
        // skipped and does not throw.
        View view = viewFinder.findViewById(R.id.btnLoginConfirm);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    LoginSmsActivity_.this.login();
                }
            });
        }
        view = viewFinder.findViewById(R.id.ivBack);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    LoginSmsActivity_.this.goBack();
                }
            });
        }
        view = viewFinder.findViewById(R.id.btnGetAuthCode);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    LoginSmsActivity_.this.requestCode();
                }
            });
        }
        // afterViews runs last, so every field above has been assigned before it is called.
        afterViews();
    }

    public static class LoginSmsIntentBuilder {

        private Context context;
        private final Intent intent;

        public LoginSmsIntentBuilder(Context context) {
            this.context = context;
            // The Intent names this subclass, which is the class that does the view binding.
            intent = new Intent(context, LoginSmsActivity_.class);
        }

        public Intent getIntent() {
            return intent;
        }

    }

}
