/*
 * Subclass that wires the layout to HotelOrderDetailActivity: it reads the order id extra, sets
 * the view fields and click handlers, then calls initialize. onCreate swaps in its own view-change
 * notifier while registering, and setContentView then triggers onViewChanged. So fields, listeners
 * and orderId are all set before initialize starts the first load. IntentBuilder builds the intent
 * that starts this class with the id under the "orderID" key.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class HotelOrderDetailActivity_
    extends HotelOrderDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the registration made in init and is notified from each setContentView override,
     * which leads to onViewChanged.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    /**
     * The helper is made current only while init and super.onCreate run, so the listener
     * registered in init goes to this activity's helper. The previous notifier is then restored.
     * setContentView comes last, after the extras are read.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.helper);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_hotel_order_detail);
    }

    private void init(android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    /**
     * All three setContentView overloads notify the helper, so each call runs onViewChanged again.
     * That rebinds the fields and listeners and calls initialize again, which starts another
     * detail request.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        helper.notifyViewChanged(this);
    }

    public static IntentBuilder intentBuilder(android.content.Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Looks up each view by id and casts it to its field type. Click listeners are attached only
     * to views found in the layout, and a missing view is skipped without error. Address opens the
     * map, hotel tel dials, the cancel button shows the confirm dialog, back closes with the
     * result and the red packet row shows consultant details. initialize runs last so every field
     * it touches is already set.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        hotelNameText = ((TextView) finder.findViewById(R.id.tvHotelOrderDetailHotelName));
        orderIdText = ((TextView) finder.findViewById(R.id.tvHotelOrderDetailID));
        personalItem = ((com.pelrirex.mansinthe.views.ItemText) finder.findViewById(R.id.itHotelDetailPersonal));
        redPacketLayout = ((LinearLayout) finder.findViewById(R.id.llHotelDetailHotelRedPacket));
        hotelAddressItem = ((com.pelrirex.mansinthe.views.ItemText) finder.findViewById(R.id.itHotelDetailHotelAddress));
        dateText = ((TextView) finder.findViewById(R.id.tvHotelOrderDetailDate));
        arrivalLateTimeItem = ((com.pelrirex.mansinthe.views.ItemText) finder.findViewById(R.id.itHotelDetailArrivalLateTime));
        priceItem = ((com.pelrirex.mansinthe.views.ItemText) finder.findViewById(R.id.itHotelDetailHotelPrice));
        refreshLayout = ((PullToRefreshLayout) finder.findViewById(R.id.ptr_layout));
        scrollView = ((com.pelrirex.mansinthe.views.ParallaxScrollView) finder.findViewById(R.id.svMain));
        titleText = ((TextView) finder.findViewById(R.id.tvTitle));
        roomNumItem = ((com.pelrirex.mansinthe.views.ItemText) finder.findViewById(R.id.itHotelDetailRoomNum));
        cancelButton = ((Button) finder.findViewById(R.id.btnHotelOrderDetailCancel));
        phoneItem = ((com.pelrirex.mansinthe.views.ItemText) finder.findViewById(R.id.itHotelDetailPhone));
        hotelTelItem = ((com.pelrirex.mansinthe.views.ItemText) finder.findViewById(R.id.itHotelDetailHotelTel));
        redPacketItem = ((com.pelrirex.mansinthe.views.ItemText) finder.findViewById(R.id.itHotelDetailHotelRedPacket));
        {
            android.view.View view = finder.findViewById(R.id.itHotelDetailHotelAddress);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        HotelOrderDetailActivity_.this.openMap();
                    }
                ;

                });
            }
        }
        {
            android.view.View view = finder.findViewById(R.id.itHotelDetailHotelTel);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        HotelOrderDetailActivity_.this.callHotel();
                    }
                ;

                });
            }
        }
        {
            android.view.View view = finder.findViewById(R.id.btnHotelOrderDetailCancel);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        HotelOrderDetailActivity_.this.showCancelDialog();
                    }
                ;

                });
            }
        }
        {
            android.view.View view = finder.findViewById(R.id.ivBack);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        HotelOrderDetailActivity_.this.finishWithResult();
                    }
                ;

                });
            }
        }
        {
            android.view.View view = finder.findViewById(R.id.itHotelDetailHotelRedPacket);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        HotelOrderDetailActivity_.this.showConsultant();
                    }
                ;

                });
            }
        }
        initialize();
    }

    /**
     * orderId is set only when the extras contain "orderID"; with no extras or no such key it
     * stays null. That null is still sent as the request parameter.
     */
    private void injectExtras() {
        android.content.Intent intent = getIntent();
        android.os.Bundle extras_ = intent.getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("orderID")) {
                this.orderId = extras_.getString("orderID");
            }
        }
    }

    /**
     * Re-reads orderId whenever the intent is replaced. It does not reload the order; the new id
     * is used on the next refresh or cancel.
     */
    @Override
    public void setIntent(android.content.Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Fills the same "orderID" extra that injectExtras reads, so the two keys must stay identical.
     */
    public static class IntentBuilder {

        private final android.content.Intent intent;
        private android.content.Context context;

        public IntentBuilder(android.content.Context context) {
            this.context = context;
            intent = new android.content.Intent(context, HotelOrderDetailActivity_.class);
        }

        public android.content.Intent getIntent(){
            return intent;
        }

        public IntentBuilder setOrderId(String orderId) {
            intent.putExtra("orderID", orderId);
            return this;
        }

    }

}
