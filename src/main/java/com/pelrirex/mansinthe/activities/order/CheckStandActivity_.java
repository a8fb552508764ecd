/*
 * Concrete checkout activity that fills CheckStandActivity's fields from intent extras and binds
 * its views and click handlers. onCreate injects the extras first, then sets the layout. Each
 * setContentView overload notifies the registered listener, so onViewChanged looks up the views,
 * attaches the handlers and finally calls setup. IntentBuilder builds the launching intent; each
 * key it writes is one injectExtras reads.
 */
package com.pelrirex.mansinthe.activities.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class CheckStandActivity_
        extends com.pelrirex.mansinthe.activities.order.CheckStandActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in so that the listener registered in initFromBundle
        // goes to viewNotifier; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // Extras are read before the layout is set, so orderId, flag and couponId are already in
        // place when setup runs inside onViewChanged.
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so views are bound and setup runs before
        // onCreate returns.
        setContentView(R.layout.activity_checkstand);
    }

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    /**
     * Every content change notifies again, so replacing the content re-binds the views and runs
     * setup again.
     */
    @Override public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override public void onViewChanged(HasViews finder) {
        // An id missing from the layout leaves its field null; only the click bindings below are
        // null-checked.
        pbPayPrice = (ProgressBar) finder.findViewById(R.id.pbPayPrice);
        tvWalletBalance = (TextView) finder.findViewById(R.id.tvWalletBalance);
        rbPayDepositCard = (RadioButton) finder.findViewById(R.id.rbPayDepositCard);
        tvCheckStandOrderID = (TextView) finder.findViewById(R.id.tvCheckStandOrderID);
        llPayCreditCard = (LinearLayout) finder.findViewById(R.id.llPayCreditCard);
        tvCheckStandPayPrice = (TextView) finder.findViewById(R.id.tvCheckStandPayPrice);
        pbBalance = (ProgressBar) finder.findViewById(R.id.pbBalance);
        rbPayCreditCard = (RadioButton) finder.findViewById(R.id.rbPayCreditCard);
        tvCheckStandOrderName = (TextView) finder.findViewById(R.id.tvCheckStandOrderName);
        rlPayWallet = (RelativeLayout) finder.findViewById(R.id.rlPayWallet);
        rbPayWallet = (RadioButton) finder.findViewById(R.id.rbPayWallet);
        rbPayAlipay = (RadioButton) finder.findViewById(R.id.rbPayAlipay);
        llPayAlipay = (LinearLayout) finder.findViewById(R.id.llPayAlipay);
        llPayDepositCard = (LinearLayout) finder.findViewById(R.id.llPayDepositCard);
        msgView = (TextView) finder.findViewById(R.id.tvCheckStandMsg);
        titleView = (TextView) finder.findViewById(R.id.tvTitle);
        {
            View view = finder.findViewById(R.id.btnCheckStandBack);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        CheckStandActivity_.this.onBackClick();
                    }
                });
            }
        }
        {
            View view = finder.findViewById(R.id.btnCheckStandPay);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        CheckStandActivity_.this.onPayClick();
                    }
                });
            }   
        }
        {
            View view = finder.findViewById(R.id.ivBack);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        CheckStandActivity_.this.closePage();
                    }
                });
            }   
        }
        {
            View view = finder.findViewById(R.id.btnWalletRecharge);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        CheckStandActivity_.this.onWalletRechargeClick();
                    }
                });
            }   
        }
        // The four pay rows share one handler that passes the tapped view, which onPayTypeClick
        // compares by identity.
        for (int id : new int[] {R.id.rlPayWallet, R.id.llPayCreditCard, R.id.llPayAlipay, R.id.llPayDepositCard}) {
            View view = finder.findViewById(id);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        CheckStandActivity_.this.onPayTypeClick(view);
                    }
                });
            }
        }
        // Runs last so that every field and listener above is set first.
        setup();
    }

    private void injectExtras() {
        // With no extras bundle, or with a key absent, the field keeps its default, "" or 0.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("stat")) {
                stat = extras_.getString("stat");
            }
            if (extras_.containsKey("order_id")) {
                orderId = extras_.getString("order_id");
            }
            if (extras_.containsKey("order_name")) {
                orderName = extras_.getString("order_name");
            }
            if (extras_.containsKey("rebate")) {
                rebate = extras_.getString("rebate");
            }
            if (extras_.containsKey("flag")) {
                flag = extras_.getInt("flag");
            }
            if (extras_.containsKey("coupon_id")) {
                couponId = extras_.getString("coupon_id");
            }
        }
    }

    /**
     * A new intent updates the fields, but the views are not refilled until setup runs again.
     */
    @Override public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Every setter writes into the same Intent and returns the builder; build hands back that same
     * instance.
     */
    public static class IntentBuilder {

        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, CheckStandActivity_.class);
        }

        public Intent build() {
            return intent;
        }

        public IntentBuilder setStat(String stat) {
            intent.putExtra("stat", stat);
            return this;
        }

        public IntentBuilder setOrderId(String orderId) {
            intent.putExtra("order_id", orderId);
            return this;
        }

        public IntentBuilder setOrderName(String orderName) {
            intent.putExtra("order_name", orderName);
            return this;
        }

        public IntentBuilder setFlag(int flag) {
            intent.putExtra("flag", flag);
            return this;
        }

        public IntentBuilder setCouponId(String couponId) {
            intent.putExtra("coupon_id", couponId);
            return this;
        }
    }
}
