/*
 * Subclass of WalletRechargeActivity that binds the title and amount input and wires the back icon
 * and confirm button through the AndroidAnnotations view notifier, in the same way as
 * WalletActivity_. Setting the recharge layout in onCreate triggers onViewChanged, which ends by
 * calling initAll.
 */
package com.pelrirex.mansinthe.activities.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class WalletRechargeActivity_
    extends WalletRechargeActivity
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in around super.onCreate so the listener registered in
        // initInjector lands on it, and the previous notifier is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged, so the fields and the initAll setup depend on it.
        setContentView(R.layout.activity_wallet_recharge);
    }

    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content changes, so replacing the content rebinds the
        // views and runs initAll again.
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

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        titleView = (TextView) finder.findViewById(R.id.tvTitle);
        amountInput = (EditText) finder.findViewById(R.id.etRechargeAmount);
        // The back icon closes at once, unlike the back key, which waits 200 ms.
        View view = finder.findViewById(R.id.ivBack);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WalletRechargeActivity_.this.closePage();
                }
            });
        }
        view = finder.findViewById(R.id.btnWalletRechargeConfirm);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm leads to submitRecharge, which reads amountInput bound just above.
                    WalletRechargeActivity_.this.submitRecharge();
                }
            });
        }
        // Runs last so that showKeyboard and the title update find titleView and amountInput
        // already assigned.
        initAll();
    }

    public static class IntentBuilder {

        private Context context = null;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, WalletRechargeActivity_.class);
        }


        /**
         * Returns the same Intent on every call, aimed at this subclass, with no extras set.
         */
        public Intent build() {
            return intent;
        }

    }

}
