/*
 * Binds the refund page for one air ticket order. On create it reads the serialized order from the
 * intent extras, inflates the refund layout, then fills the view fields and click handlers of
 * AirTicketOrderRefundActivity before calling its initialize. The order of steps matters:
 * injectExtras runs before super.onCreate, and view binding runs only when setContentView notifies
 * the notifier, so orderDetail is already set when initialize runs. IntentBuilder is the matching
 * way in, putting the order under the same "orderDetail" key that injectExtras reads.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderDetailData;
import com.pelrirex.mansinthe.views.ParallaxScrollView;
import com.pelrirex.mansinthe.views.MyListView;

public final class AirTicketOrderRefundActivity_
        extends AirTicketOrderRefundActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity. Each setContentView overload calls notifyViewChanged on it,
     * and that reaches onViewChanged because injectBindings registered this activity while
     * injector was the current notifier.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes injector the current notifier and returns the one before it, so
        // the registration inside injectBindings lands on injector. Putting previous back
        // afterwards sends registrations made later by other code to the earlier notifier rather
        // than to injector.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injector);
        injectBindings(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Inflating the layout is what triggers onViewChanged, so the view fields and click
        // listeners are not bound until this line has run.
        setContentView(R.layout.activity_airticket_order_refund);
    }

    private void injectBindings(Bundle savedInstanceState_) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the super call, so findViewById in onViewChanged sees
        // the new content. Setting content a second time rebinds every field and listener and
        // calls initialize again.
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
        super.setContentView(paramView, paramLayoutParams);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View paramView) {
        super.setContentView(paramView);
        this.injector.notifyViewChanged(this);
    }

    /**
     * Returns a builder whose intent targets this class; the order is added with withOrderDetail
     * before the intent is used.
     */
    public static AirTicketOrderRefundActivity_.IntentBuilder createBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Every field is set by a plain cast of findViewById, so a view absent from the layout
        // leaves its field null. The click targets below are null-checked instead, and an absent
        // one simply gets no listener.
        this.radioReason393 = ((RadioButton) finder.findViewById(R.id.rbRefundReason1));
        this.radioReason400 = ((RadioButton) finder.findViewById(R.id.rbRefundReason2));
        this.departDayView = ((TextView) finder.findViewById(R.id.tvArriveDate));
        this.airLogoView = ((ImageView) finder.findViewById(R.id.ivAirCompanyLogo));
        this.departDateView = ((TextView) finder.findViewById(R.id.tvDepartDate));
        this.passengerList = ((MyListView) finder.findViewById(R.id.lvPassengers));
        this.editRemark = ((EditText) finder.findViewById(R.id.etRefundReasonDetail));
        this.flightHintView = ((TextView) finder.findViewById(R.id.tvDate));
        this.departAirportView = ((TextView) finder.findViewById(R.id.tvDepartTerminal));
        this.flightLayout = ((LinearLayout) finder.findViewById(R.id.llAirInfo));
        this.titleView = ((TextView) finder.findViewById(R.id.tvTitle));
        this.passengerArrowView = ((ImageView) finder.findViewById(R.id.ivPassengerDivider));
        this.passengerLabel = ((TextView) finder.findViewById(R.id.tvPassenger));
        this.flightSectionIcon = ((ImageView) finder.findViewById(R.id.ivAddPassengerDivider));
        this.transferView = ((TextView) finder.findViewById(R.id.tvAirTransfer));
        this.airDurationView = ((TextView) finder.findViewById(R.id.tvAirDuration));
        this.rootLayout = ((RelativeLayout) finder.findViewById(R.id.rlLayout));
        this.radioReason403 = ((RadioButton) finder.findViewById(R.id.rbRefundReason4));
        this.scrollView = ((ParallaxScrollView) finder.findViewById(R.id.svMain));
        this.arriveTimeView = ((TextView) finder.findViewById(R.id.tvArriveTime));
        this.radioReason401 = ((RadioButton) finder.findViewById(R.id.rbRefundReason3));
        this.reasonGroup = ((RadioGroup) finder.findViewById(R.id.rgRefundReason));
        this.arriveCityView = ((TextView) finder.findViewById(R.id.tvArriveCity));
        this.departCityView = ((TextView) finder.findViewById(R.id.tvDepartCity));
        this.departTimeView = ((TextView) finder.findViewById(R.id.tvDepartTime));
        this.airInfoView = ((TextView) finder.findViewById(R.id.tvAirCompanyName));
        this.passengerSectionIcon = ((ImageView) finder.findViewById(R.id.ivAddPassenger));
        this.arriveAirportView = ((TextView) finder.findViewById(R.id.tvArriveTerminal));
        // Each clickable view below forwards to a method of AirTicketOrderRefundActivity through
        // the qualified this, so the handlers run on this activity instance.
        View refundCommitButton = finder.findViewById(R.id.btnRefundCommit);
        if (refundCommitButton != null) {
            refundCommitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    AirTicketOrderRefundActivity_.this.submitRefund();
                }
            });
        }
        View refundCancelButton = finder.findViewById(R.id.btnRefundCancel);
        if (refundCancelButton != null) {
            refundCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    AirTicketOrderRefundActivity_.this.closePage();
                }
            });
        }
        View refundView = finder.findViewById(R.id.tvRefund);
        if (refundView != null) {
            refundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    AirTicketOrderRefundActivity_.this.showTgqDialog();
                }
            });
        }
        View reimburseHintView = finder.findViewById(R.id.llReimburseHint);
        if (reimburseHintView != null) {
            reimburseHintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    AirTicketOrderRefundActivity_.this.callContact();
                }
            });
        }
        View backView = finder.findViewById(R.id.ivBack);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        // initialize runs last, after all fields and listeners are bound and after injectExtras
        // has filled orderDetail during onCreate.
        initialize();
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        // The order is replaced only when the key is present, so an intent without it leaves any
        // earlier orderDetail in place, and a missing extras bundle is skipped rather than read.
        if (extras != null && extras.containsKey("orderDetail")) {
            orderDetail = ((AirTicketOrderDetailData) extras.getSerializable("orderDetail"));
        }
    }

    @Override
    public void setIntent(Intent paramIntent) {
        super.setIntent(paramIntent);
        // Keeps orderDetail in step with the replacement intent, with the same rule that an absent
        // key keeps the old value.
        injectExtras();
    }

    /**
     * Builds the intent that opens this activity. withOrderDetail stores the order under the key
     * that injectExtras reads.
     */
    public static class IntentBuilder {

        private final Intent intent;
        private Context context;

        public IntentBuilder(Context paramContext) {
            this.context = paramContext;
            this.intent = new Intent(paramContext, AirTicketOrderRefundActivity_.class);
        }

        public Intent getIntent() {
            return this.intent;
        }

        public IntentBuilder withOrderDetail(AirTicketOrderDetailData orderDetail) {
            this.intent.putExtra("orderDetail", orderDetail);
            return this;
        }
    }

}
