/*
 * Subclass of HotelSubmitOrderSucActivity that copies the order confirmation data from the launch
 * extras before the parent's onCreate, then sets the confirmation layout; when the notifier
 * reports the new views, it binds the view fields, wires the back, find-order and continue
 * buttons, and finally calls populateViews. onCreate installs its own notifier only while
 * registering this activity, then restores the previous one. There is no builder here, so a
 * launcher must put the extras under exactly the literal keys injectExtras reads.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.hotel.HotelDetailInfo;
import com.pelrirex.mansinthe.model.hotel.HotelValidInfo;

public final class HotelSubmitOrderSucActivity_ extends HotelSubmitOrderSucActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity's registration during onCreate; each setContentView overload fires it
     * so onViewChanged runs on the new layout.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(helper);
        // Extras are copied before super.onCreate, so the parent's fields hold the order data from
        // the start.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call binds the views and then fills them through populateViews, which also opens
        // the counselor dialog.
        setContentView(R.layout.activity_hotel_order_suc);
    }

    private void injectDependencies(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        helper.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        helper.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        helper.notifyViewChanged(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // onBackPressed only exists from ECLAIR on, so on older platforms a first, non-repeated
        // back press calls it here; the event still reaches super.onKeyDown.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews viewfinder)
    {
        // Every field is assigned before populateViews, which writes to these views without null
        // checks.
        roomNameView = (TextView)viewfinder.findViewById(R.id.tvHotelRoomOrderSuc);
        guaranteeLayout = (LinearLayout)viewfinder.findViewById(R.id.llHotelDanBaoPaymentOrderSuc);
        hotelNameView = (TextView)viewfinder.findViewById(R.id.tvHotelNameOrderSuc);
        latestArrivalView = (TextView)viewfinder.findViewById(R.id.tvHotelZuiwanOrderSuc);
        arrivalPayView = (TextView)viewfinder.findViewById(R.id.tvHotelDaoDianPayOrderSuc);
        guaranteeView = (TextView)viewfinder.findViewById(R.id.tvHotelDanBaoPaymentOrderSuc);
        checkInTimeView = (TextView)viewfinder.findViewById(R.id.tvHotelZhuDianTimeOrderSuc);
        continueButton = (Button)viewfinder.findViewById(R.id.btnHotelContinueOrderSuc);
        findOrderButton = (Button)viewfinder.findViewById(R.id.btnHotelFindOrderSuc);
        View ivBack = viewfinder.findViewById(R.id.ivBack);
        // Listeners are set only for ids present in the layout; back runs goBack, which closes
        // with the slide-out transition.
        if(ivBack != null)
        ivBack.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                goBack();
            }
        });
        View btnHotelFindOrderSuc = viewfinder.findViewById(R.id.btnHotelFindOrderSuc);
        if(btnHotelFindOrderSuc != null)
        btnHotelFindOrderSuc.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                openOrderDetail();
            }
        });
        View btnHotelContinueOrderSuc = viewfinder.findViewById(R.id.btnHotelContinueOrderSuc);
        if(btnHotelContinueOrderSuc != null)
        btnHotelContinueOrderSuc.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                continueOrdering();
            }
        });
        // Must stay last: populateViews needs the view fields above and creates the dialog factory
        // the counselor dialogs use.
        populateViews();
    }

    private void injectExtras()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // A missing key leaves the field at its current value, which on a fresh instance is 0
            // for the ints, an empty string for rebate and null otherwise.
            if (bundle.containsKey("orderId"))
                orderId = bundle.getString("orderId");
            if (bundle.containsKey("mDepatureDate"))
                departureDate = bundle.getString("mDepatureDate");
            if (bundle.containsKey("rebate"))
                rebate = bundle.getString("rebate");
            if (bundle.containsKey("mHotelValidInfo"))
                validInfo = (HotelValidInfo)bundle.getSerializable("mHotelValidInfo");
            // These keys differ from those HotelSubmitOrderActivity_ reads (mGroupPosition and
            // mChildPosition instead of groupPosition and childPosition, mHotelDetailInfo instead
            // of HotelDetailInfo), while mArrivalDate and mDepatureDate match.
            if (bundle.containsKey("mGroupPosition"))
                groupPosition = bundle.getInt("mGroupPosition");
            if (bundle.containsKey("mChildPosition"))
                childPosition = bundle.getInt("mChildPosition");
            if (bundle.containsKey("mDanbaoPrice"))
                guaranteePrice = bundle.getInt("mDanbaoPrice");
            if (bundle.containsKey("mTotalPrice"))
                totalPrice = bundle.getInt("mTotalPrice");
            if (bundle.containsKey("mArrivalDate"))
                arrivalDate = bundle.getString("mArrivalDate");
            if (bundle.containsKey("mHotelDetailInfo"))
                hotelDetailInfo = (HotelDetailInfo)bundle.getSerializable("mHotelDetailInfo");
        }
    }

    public void setIntent(Intent intent)
    {
        super.setIntent(intent);
        // Only the fields follow the new intent; the text on screen changes only when
        // populateViews runs again.
        injectExtras();
    }
}
