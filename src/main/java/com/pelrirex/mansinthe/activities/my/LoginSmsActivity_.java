package com.pelrirex.mansinthe.activities.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import b.a.a.a.a_2;
import b.a.a.a.b_2;
import b.a.a.a.c;

import com.pelrirex.mansinthe.R;

/**
 * Subclass that binds the layout's views and click handlers onto LoginSmsActivity's fields. Launch
 * it through createIntentBuilder so that this class, not the base class, is the one started.
 */
public final class LoginSmsActivity_
    extends LoginSmsActivity
    implements a_2, b_2
{

    private final c viewInjector = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back after super.onCreate. Whatever this call swaps
        // out is therefore put back once the base class's onCreate has run.
        c localViewInjector = c.a(viewInjector);
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(localViewInjector);
        // The layout is set after super.onCreate. Because setContentView is overridden below, this
        // call also binds the views.
        setContentView(R.layout.activity_login_sms);
    }

    private void initInjector(Bundle bundle) {
        c.a((b_2) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView overload binds views right after the layout is attached. Fields are
        // filled only once some layout exists.
        super.setContentView(layoutResID);
        viewInjector.a((a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.a((a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.a((a_2) this);
    }

    public static LoginSmsIntentBuilder createIntentBuilder(Context context) {
        return new LoginSmsIntentBuilder(context);
    }

    @Override
    public void a(a_2 viewFinder) {
        // A missing id leaves the matching field null.
        codeEdit = ((EditText) viewFinder.findViewById(R.id.etLoginSmsAuthCode));
        getCodeButton = ((Button) viewFinder.findViewById(R.id.btnGetAuthCode));
        phoneEdit = ((EditText) viewFinder.findViewById(R.id.etLoginSmsPhone));
        titleView = ((TextView) viewFinder.findViewById(R.id.tvTitle));
        View localView = viewFinder.findViewById(R.id.btnLoginConfirm);
        if (localView != null) {
            localView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    LoginSmsActivity_.this.login();
                }
            });
        }
        localView = viewFinder.findViewById(R.id.ivBack);
        if (localView != null) {
            localView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    LoginSmsActivity_.this.goBack();
                }
            });
        }
        localView = viewFinder.findViewById(R.id.btnGetAuthCode);
        if (localView != null) {
            localView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    LoginSmsActivity_.this.requestCode();
                }
            });
        }
        // This runs last, after every field and click listener is in place, so afterViews can use
        // them.
        afterViews();
    }

    public static class LoginSmsIntentBuilder {

        private Context context;
        private final Intent intent;

        public LoginSmsIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, LoginSmsActivity_.class);
        }

        public Intent getIntent() {
            return intent;
        }

    }

}
