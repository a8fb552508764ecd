/*
 * Binds the order-creation screen's views to CreateAirTicketOrderActivity fields and routes its
 * taps to that class's handlers: back, refund rules, contact editing, cash-back rule, passenger
 * choice, order submission and the price pop-up. During onCreate the activity's own notifier is
 * installed, the activity registers itself, and the previous notifier is restored. setContentView
 * then inflates the layout and fires onViewChanged, which binds every field, attaches the click
 * listeners and calls start() last. No intent extras are copied into fields here.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.ParallaxScrollView;
import com.pelrirex.mansinthe.views.MyListView;
import com.pelrirex.mansinthe.views.SimplePopView;

public final class CreateAirTicketOrderActivity_
    extends CreateAirTicketOrderActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Only listeners registered while this notifier is installed, here the activity itself,
     * receive onViewChanged.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current so it can be restored; the
        // registration in initState goes to helper because helper is installed at that moment.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(helper);
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier keeps later registrations by other components off helper.
        OnViewChangedNotifier.replaceNotifier(previous);
        // Inflating after super.onCreate triggers onViewChanged, so start() runs with the views
        // bound.
        setContentView(R.layout.activity_airticket_order_create);
    }

    private void initState(Bundle savedInstanceState) {
        // Unlike the list and calendar screens, only registration happens here; nothing is read
        // from the intent or from savedInstanceState.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification follows the framework call so lookups see the new hierarchy; any later
        // setContentView rebinds all fields and calls start() again.
        super.setContentView(layoutResID);
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(this);
    }

    /**
     * The returned builder targets CreateAirTicketOrderActivity_, the class that performs this
     * binding.
     */
    public static CreateAirTicketOrderActivity_.CreateAirTicketOrderIntentBuilder intentBuilder(Context context) {
        return new CreateAirTicketOrderActivity_.CreateAirTicketOrderIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasviews) {
        // A missing id leaves its field null, while a view of a different class makes the cast
        // throw ClassCastException.
        passengerArrowView = ((ImageView) hasviews.findViewById(R.id.ivPassengerDivider));
        // addPassengerView is both stored here and given the chooseCommonPassenger click handler
        // below.
        addPassengerView = ((ImageView) hasviews.findViewById(R.id.ivAddPassenger));
        passengerListView = ((MyListView) hasviews.findViewById(R.id.lvPassengers));
        contactAddLayout = ((LinearLayout) hasviews.findViewById(R.id.llContactHint));
        departCityView = ((TextView) hasviews.findViewById(R.id.tvOnewayDepartCity));
        // contactInfoLayout is the same view that gets the goEditContactPrefilled listener below,
        // so setting its click listener elsewhere replaces that handler.
        contactInfoLayout = ((LinearLayout) hasviews.findViewById(R.id.llContactInfo));
        // totalPriceView is also given the togglePassengerPop listener below, so setting its click
        // listener elsewhere drops that handler.
        totalPriceView = ((TextView) hasviews.findViewById(R.id.tvOrderTotalPrice));
        arriveCityView = ((TextView) hasviews.findViewById(R.id.tvOnewayArriveCity));
        flightTimeView = ((TextView) hasviews.findViewById(R.id.tvOnewayDate));
        pricePopView = ((SimplePopView) hasviews.findViewById(R.id.llPop));
        passengerSummaryView = ((TextView) hasviews.findViewById(R.id.tvPassenger));
        priceLayout = ((LinearLayout) hasviews.findViewById(R.id.llPopContent));
        flightLayout = ((LinearLayout) hasviews.findViewById(R.id.llAirInfo));
        hongbaoLayout = ((LinearLayout) hasviews.findViewById(R.id.llytAirTicketRebat));
        rootLayout = ((RelativeLayout) hasviews.findViewById(R.id.rlLayout));
        contactHintView = ((TextView) hasviews.findViewById(R.id.tvAddContactHint));
        contactNameView = ((TextView) hasviews.findViewById(R.id.tvContactName));
        hongbaoView = ((TextView) hasviews.findViewById(R.id.tvAirTicketCashBack));
        contactPhoneView = ((TextView) hasviews.findViewById(R.id.tvContactPhone));
        scrollView = ((ParallaxScrollView) hasviews.findViewById(R.id.svMain));
        collapsedTitleLayout = ((LinearLayout) hasviews.findViewById(R.id.llOnewayTitle));
        titleBar = ((RelativeLayout) hasviews.findViewById(R.id.rlTitleBg));
        titleView = ((TextView) hasviews.findViewById(R.id.tvTitle));
        {
            // Listener blocks skip ids the layout lacks; each handler only forwards to a method of
            // CreateAirTicketOrderActivity.
            View view = hasviews.findViewById(R.id.ivBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateAirTicketOrderActivity_.this.handleBack();
                    }

                }
                );
            }
        }
        {
            View view = hasviews.findViewById(R.id.tvRefund);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateAirTicketOrderActivity_.this.showTgqDialog();
                    }

                }
                );
            }
        }
        {
            // Tapping the filled-in contact block opens editing through goEditContactPrefilled,
            // while the add-contact icon below uses goEditContact.
            View view = hasviews.findViewById(R.id.llContactInfo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateAirTicketOrderActivity_.this.goEditContactPrefilled();
                    }

                }
                );
            }
        }
        {
            View view = hasviews.findViewById(R.id.llCashBackHint);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateAirTicketOrderActivity_.this.showHongbaoRule();
                    }

                }
                );
            }
        }
        {
            View view = hasviews.findViewById(R.id.ivAddContact);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateAirTicketOrderActivity_.this.goEditContact();
                    }

                }
                );
            }
        }
        {
            View view = hasviews.findViewById(R.id.ivAddPassenger);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateAirTicketOrderActivity_.this.chooseCommonPassenger();
                    }

                }
                );
            }
        }
        {
            // Order submission is wired only to this view.
            View view = hasviews.findViewById(R.id.tvOrderCommit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateAirTicketOrderActivity_.this.submitOrder();
                    }

                }
                );
            }
        }
        {
            // The total-price text doubles as the toggle for the price pop-up.
            View view = hasviews.findViewById(R.id.tvOrderTotalPrice);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateAirTicketOrderActivity_.this.togglePassengerPop();
                    }

                }
                );
            }
        }
        // start() comes after every field and listener above, so it may use any of them.
        start();
    }

    public static class CreateAirTicketOrderIntentBuilder {

        private Context context;
        private final Intent intent;

        public CreateAirTicketOrderIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, CreateAirTicketOrderActivity_.class);
        }

        /**
         * Returns the same Intent on every call, carrying only the target class and no extras.
         */
        public Intent build() {
            return intent;
        }

    }

}
