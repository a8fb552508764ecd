/*
 * Binds the order detail screen's views, click handlers and launch extras onto the
 * OrderDetailActivity subclass, and builds the Intents that open it. onCreate makes this class's
 * notifier current, registers the activity on it, loads the flow hint strings and reads the
 * extras, then lets the parent class run its onCreate. It restores the previous notifier, then
 * inflates activity_order_detail. Each setContentView call fires onViewChanged, which looks up
 * every view field, attaches the click listeners and finally calls setupViews. setIntent re-reads
 * the extras, and IntentBuilder writes the same three extra keys that initialize reads.
 */
package com.pelrirex.mansinthe.activities.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.views.CircleImageView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

/**
 * Intents must target this class, not OrderDetailActivity, or none of the view binding, click
 * wiring or extra reading below happens.
 */
public final class OrderDetailActivity_ extends OrderDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it only reaches onViewChanged because initState registers this
     * activity while the notifier is the current one.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes injector current and returns the previous notifier, so the
        // registration inside initState lands on injector; the old one is put back once
        // super.onCreate returns.
        OnViewChangedNotifier oldInjector = OnViewChangedNotifier.replaceNotifier(injector);
        // Runs before super.onCreate, so flowHints, orderId, planId and openOrdersOnBack are
        // already set when the parent class's onCreate runs.
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldInjector);
        // Called after the notifier is restored; the override below still notifies injector, so
        // this call triggers the first onViewChanged.
        setContentView(com.pelrirex.mansinthe.R.layout.activity_order_detail);
    }

    private void initState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        flowHints = getResources().getStringArray(com.pelrirex.mansinthe.R.array.order_flow_hint);
        initialize();
    }

    /**
     * Each setContentView overload calls notifyViewChanged after the content is set, so every call
     * re-runs onViewChanged, rebinding all fields, re-attaching the listeners and calling
     * setupViews again.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // findViewById returns null for an ID absent from the current content, so any of these
        // fields can be null; only the click wiring below checks for that.
        projectLayout = (LinearLayout)finder.findViewById(com.pelrirex.mansinthe.R.id.llProject);
        totalAmountText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvPay);
        couponLayout = (LinearLayout)finder.findViewById(com.pelrirex.mansinthe.R.id.llCoupon);
        titleText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvTitle);
        themesText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvPlanTheme);
        contactText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvPlanContact);
        servicesLayout = (LinearLayout)finder.findViewById(com.pelrirex.mansinthe.R.id.llPlanServices);
        couponText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvCoupon);
        planHeaderText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvPlan);
        travelersText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvPlanPeopleNum);
        scrollView = (ScrollView)finder.findViewById(com.pelrirex.mansinthe.R.id.svMain);
        extraLayout = (LinearLayout)finder.findViewById(com.pelrirex.mansinthe.R.id.llPlanOther);
        secondaryButton = (Button)finder.findViewById(com.pelrirex.mansinthe.R.id.btnProjectDetail);
        payLayout = (LinearLayout)finder.findViewById(com.pelrirex.mansinthe.R.id.llPay);
        payLabel = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvPayHint);
        projectTitleText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvProjectName);
        projectTypeText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvProjectType);
        pullToRefreshLayout = (PullToRefreshLayout)finder.findViewById(com.pelrirex.mansinthe.R.id.ptr_layout);
        statusText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvOrderScheduleTip);
        serviceCountText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvCounselorService);
        servicesText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvPlanServices);
        themesLayout = (LinearLayout)finder.findViewById(com.pelrirex.mansinthe.R.id.llPlanTheme);
        extraText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvPlanOther);
        rootLayout = (RelativeLayout)finder.findViewById(com.pelrirex.mansinthe.R.id.rlLayout);
        consultantTipText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvCounselorTip);
        projectStatusText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvProjectDesigningTip);
        planLayout = (LinearLayout)finder.findViewById(com.pelrirex.mansinthe.R.id.llPlan);
        primaryButton = (Button)finder.findViewById(com.pelrirex.mansinthe.R.id.btnConfirm);
        tripStyleText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvPlanType);
        planDateText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvPlanDateDay);
        avatarView = (CircleImageView)finder.findViewById(com.pelrirex.mansinthe.R.id.civCounselorAvatar);
        amountText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvProjectAmount);
        counselorInfoText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvCounselorName);
        counselorLayout = (LinearLayout)finder.findViewById(com.pelrirex.mansinthe.R.id.llConsultant);
        // btnPlanCancel is bound as cancelPlanButton and its click handler is showCancelDialog, so
        // setting a listener on cancelPlanButton elsewhere would replace the cancel dialog.
        cancelPlanButton = (Button)finder.findViewById(com.pelrirex.mansinthe.R.id.btnPlanCancel);
        departureText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvProjectDateDay);
        destinationText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvPlanToCity);
        budgetText = (TextView)finder.findViewById(com.pelrirex.mansinthe.R.id.tvPlanBudget);
        // Each listener is attached only when its view exists, so a layout without that ID is
        // skipped instead of throwing.
        View ivBack = finder.findViewById(com.pelrirex.mansinthe.R.id.ivBack);
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    goBack();
                }

            }
);
        }
        View llOnlineChat = finder.findViewById(com.pelrirex.mansinthe.R.id.llOnlineChat);
        if (llOnlineChat != null) {
            llOnlineChat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openChat();
                }

            }
);
        }
        // Same view as secondaryButton; its clicks always go to openProjectDetail.
        View btnProjectDetail = finder.findViewById(com.pelrirex.mansinthe.R.id.btnProjectDetail);
        if (btnProjectDetail != null) {
            btnProjectDetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openProjectDetail();
                }

            }
);
        }
        View btnPlanCancel = finder.findViewById(com.pelrirex.mansinthe.R.id.btnPlanCancel);
        if (btnPlanCancel != null) {
            btnPlanCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showCancelDialog();
                }

            }
);
        }
        // Same view as statusText, so tapping the status line opens the flow popup.
        View tvOrderScheduleTip = finder.findViewById(com.pelrirex.mansinthe.R.id.tvOrderScheduleTip);
        if (tvOrderScheduleTip != null) {
            tvOrderScheduleTip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showFlowPopup();
                }

            }
);
        }
        // Same view as planHeaderText; tapping the plan header toggles the plan section.
        View tvPlan = finder.findViewById(com.pelrirex.mansinthe.R.id.tvPlan);
        if (tvPlan != null) {
            tvPlan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    togglePlanExpanded();
                }

            }
);
        }
        // Comes last so that setupViews sees every field and listener already assigned.
        setupViews();
    }

    /**
     * Reads launch extras into fields; the key strings must match the ones IntentBuilder writes.
     */
    private void initialize() {
        Bundle args = getIntent().getExtras();
        // With no extras, all three fields keep whatever values they already held.
        if (args != null) {
            // Keys are checked one at a time, so a missing key leaves its field unchanged; for
            // example, a new Intent carrying only orderID updates orderId but keeps the earlier
            // planId and openOrdersOnBack.
            if (args.containsKey("orderID")) {
                orderId = args.getString("orderID");
            }
            if (args.containsKey("planID")) {
                planId = args.getString("planID");
            }
            // Only when the key is present does openOrdersOnBack change; otherwise it keeps its
            // current value.
            if (args.containsKey("fromPublish")) {
                openOrdersOnBack = args.getBoolean("fromPublish");
            }
        }
    }

    /**
     * Activity.setIntent does not run onCreate again, so the extras are re-read here to keep the
     * fields in step with getIntent; views are not rebound and setupViews is not called.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        initialize();
    }

    /**
     * Entry point for opening this screen, e.g. builder(ctx).withOrderId(id).build() yields an
     * Intent whose "orderID" extra initialize copies into orderId.
     */
    public static OrderDetailActivity_.IntentBuilder builder(Context context) {
        return new OrderDetailActivity_.IntentBuilder(context);
    }

    public static class IntentBuilder {

        /**
         * One Intent per builder, created in the constructor and aimed at OrderDetailActivity_ so
         * the binding code runs.
         */
        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, OrderDetailActivity_.class);
        }

        /**
         * Returns the builder's own Intent instance, so calling a with method after build still
         * changes that same Intent.
         */
        public Intent build() {
            return intent;
        }

        /**
         * putExtra replaces any earlier value under the key, so the last call wins.
         */
        public OrderDetailActivity_.IntentBuilder withOrderId(String orderId) {
            intent.putExtra("orderID", orderId);
            return this;
        }

        public OrderDetailActivity_.IntentBuilder withPlanId(String planId) {
            intent.putExtra("planID", planId);
            return this;
        }

        /**
         * Stored as a boolean extra, which initialize reads with getBoolean into openOrdersOnBack.
         */
        public OrderDetailActivity_.IntentBuilder withFromPublish(boolean fromPublish) {
            intent.putExtra("fromPublish", fromPublish);
            return this;
        }

    }

}
