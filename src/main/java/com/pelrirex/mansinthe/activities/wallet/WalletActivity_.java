/*
 * Subclass of WalletActivity that binds its views and clicks through the AndroidAnnotations view
 * notifier. onCreate registers this instance as the listener, then sets the wallet layout. That
 * fires onViewChanged, which looks up the TextViews, attaches the recharge, back and freeze-title
 * click handlers and finally calls initAll, so the wallet setup runs with the views in place.
 */
package com.pelrirex.mansinthe.activities.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class WalletActivity_
    extends WalletActivity
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier during super.onCreate, so that the listener registered
        // in initInjector goes to viewNotifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored, and this call is what
        // triggers onViewChanged and then initAll.
        setContentView(R.layout.activity_wallet);
    }

    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the content is set, so replacing the content view rebinds
        // the fields and runs initAll again, which fetches the wallet info again.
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

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // The TextViews are cast and assigned without null checks. The clickable views below are
        // null-checked, so a layout without one of them just gets no handler.
        titleView = (TextView) finder.findViewById(R.id.tvTitle);
        freezeBalanceView = (TextView) finder.findViewById(R.id.tvWalletBalanceFreeze);
        balanceView = (TextView) finder.findViewById(R.id.tvWalletBalance);
        availableBalanceView = (TextView) finder.findViewById(R.id.tvWalletBalanceAvailable);
        View view = finder.findViewById(R.id.btnWalletRecharge);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WalletActivity_.this.onRechargeClick();
                }
            });
        }
        view = finder.findViewById(R.id.ivBack);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WalletActivity_.this.closePage();
                }
            });
        }
        view = finder.findViewById(R.id.tvWalletBalanceFreezeTitle);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WalletActivity_.this.showFreezeIntro();
                }
            });
        }
        // initAll comes last because initTitle and the wallet fetch write into the views bound
        // above.
        initAll();
    }

    public static class IntentBuilder {

        private Context context = null;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, WalletActivity_.class);
        }


        /**
         * Returns the same Intent on every call, with no extras set.
         */
        public Intent build() {
            return intent;
        }

    }

}
