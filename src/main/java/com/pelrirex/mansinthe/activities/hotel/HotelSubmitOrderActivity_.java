/*
 * Subclass of HotelSubmitOrderActivity that, while onCreate runs, reads the launch extras into the
 * order fields, then sets the submit-order layout so that onViewChanged binds every view field,
 * attaches click listeners that forward to the parent's handlers, and finally calls setupViews.
 * The static IntentBuilder writes the same extra keys that injectExtras reads back, and setIntent
 * reads them again when a new intent arrives. Only one notifier is active at a time, so onCreate
 * swaps in its own and then puts the previous one back.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.hotel.HotelDetailInfo;
import com.pelrirex.mansinthe.views.MyListView;

/**
 * Activity subclass that fills the view fields of HotelSubmitOrderActivity and wires their click
 * handlers once a layout is set; launch it through intentBuilder so the extras use the keys read
 * back in injectExtras.
 */
public final class HotelSubmitOrderActivity_ extends HotelSubmitOrderActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the active notifier; each setContentView overload
     * fires it so onViewChanged runs against the layout just set.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    /**
     * The returned builder targets this subclass rather than the parent, so the extra injection
     * and view binding below run in the started activity.
     */
    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Makes helper the active notifier so that registerOnViewChangedListener inside
        // injectDependencies adds this activity to helper and not to whichever notifier was active
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(helper);
        // Runs before super.onCreate, so ratePos, roomPos, the dates and hotelDetail already hold
        // the extras when the parent's onCreate executes.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the previous notifier back once registration is done, so registrations made
        // elsewhere later are not routed into this activity's helper.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires helper.notifyViewChanged, which calls onViewChanged and through
        // it setupViews; the parent's onCreate has run before this point, so its views are not yet
        // bound there.
        setContentView(R.layout.activity_hotel_submit_order);
    }

    private void injectDependencies(Bundle bundle) {
        // Without this registration helper would have no listener, onViewChanged would never be
        // called and the views would not be bound here.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Copies intent extras into fields; a key that is absent leaves the
        // field at its current value.
        injectExtras();
    }

    /**
     * Each of the three overloads first installs the content and then notifies helper, so whenever
     * a layout is set again onViewChanged looks up the new views and rebinds every field.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        helper.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams) {
        super.setContentView(view, layoutparams);
        helper.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // onBackPressed only exists from ECLAIR on, so on older platforms a first, non-repeated
        // back press calls it here; in every case the event still goes on to super.onKeyDown.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews viewfinder)
    {
        // The casts must match the view types in the layout; findViewById returns null for an id
        // that is absent, which leaves that field null without throwing.
        cashBackView = (TextView)viewfinder.findViewById(R.id.tvHotelCashBack);
        roomCountView = (TextView)viewfinder.findViewById(R.id.tvHotelSubmitFaPiao);
        hotelNameView = (TextView)viewfinder.findViewById(R.id.tvHotelNameSubmit);
        titleView = (TextView)viewfinder.findViewById(R.id.tvTitle);
        dateView = (TextView)viewfinder.findViewById(R.id.tvHotelDateSubmit);
        phoneEdit = (EditText)viewfinder.findViewById(R.id.etHotelPersonPhone);
        danbaoView = (TextView)viewfinder.findViewById(R.id.tvHotelSubmitDanbao);
        roomInfoView = (TextView)viewfinder.findViewById(R.id.tvHotelNoteSubmit);
        detailLayout = (RelativeLayout)viewfinder.findViewById(R.id.rlLayoutSubmitOrderBottom);
        noteView = (TextView)viewfinder.findViewById(R.id.tvHotelSubmitNote);
        tipView = (TextView)viewfinder.findViewById(R.id.tbHotelSubmitOrder);
        totalPriceView = (TextView)viewfinder.findViewById(R.id.tvHotelTotalPrice);
        roomLayout = (RelativeLayout)viewfinder.findViewById(R.id.rlHotelRoomNum);
        timeLayout = (RelativeLayout)viewfinder.findViewById(R.id.rlHotelCashBack);
        personList = (MyListView)viewfinder.findViewById(R.id.mylistViewPerson);
        arrivalTimeView = (TextView)viewfinder.findViewById(R.id.tvHotelSubmitZuiWan);
        noteLayout = (LinearLayout)viewfinder.findViewById(R.id.llHotelSubmitDanbao);
        roomNumView = (TextView)viewfinder.findViewById(R.id.tvHotelRoomCheckNum);
        // Each listener is attached only when its view exists, so a layout lacking one of these
        // ids gets no handler for it instead of failing.
        View hotelTotalPrice = viewfinder.findViewById(R.id.tvHotelTotalPrice);
        if(hotelTotalPrice != null)
            hotelTotalPrice.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    openTotalDetail();
                }
            });

        View hotelSubmitDanbao = viewfinder.findViewById(R.id.tvHotelSubmitDanbao);
        if(hotelSubmitDanbao != null)
            hotelSubmitDanbao.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    openDanbaoPage();
                }
            });

        View hotelRoomNum = viewfinder.findViewById(R.id.rlHotelRoomNum);
        if(hotelRoomNum != null)
            hotelRoomNum.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    showRoomNumDialog();
                }
            });
        View hotelSubmitZuiWan = viewfinder.findViewById(R.id.tvHotelSubmitZuiWan);
        if(hotelSubmitZuiWan != null)
            hotelSubmitZuiWan.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    showArrivalDialog();
                }
            });

        View ivBack = viewfinder.findViewById(R.id.ivBack);
        if(ivBack != null)
            ivBack.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCancelDialog();
                }
            });

        // tbHotelSubmitOrder is the same view stored in tipView above, so that field's view is
        // also the trigger for submitOrder.
        View submitOrderView = viewfinder.findViewById(R.id.tbHotelSubmitOrder);
        if(submitOrderView != null)
            submitOrderView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    submitOrder();
                }
            });

        // rlLayoutSubmitOrderBottom is the view held in detailLayout; tapping it toggles the
        // detail, while tapping the total price view calls openTotalDetail instead.
        View layoutSubmitOrderBottom = viewfinder.findViewById(R.id.rlLayoutSubmitOrderBottom);
        if(layoutSubmitOrderBottom != null)
            layoutSubmitOrderBottom.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    toggleTotalDetail();
                }
            });

        // rlHotelCashBack is the view held in timeLayout, so tapping that layout opens the
        // cashback rule.
        View rlHotelCashBack = viewfinder.findViewById(R.id.rlHotelCashBack);
        if(rlHotelCashBack != null)
        rlHotelCashBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                openCashbackRule();
            }
        });
        // Called last so that setupViews finds every field bound and every listener attached.
        setupViews();
    }

    private void injectExtras()
    {
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, and then every field keeps its
        // prior value.
        if (bundle != null)
        {
            // Values stored under childPosition and groupPosition land in ratePos and roomPos; the
            // builder methods of the same names write these keys.
            if (bundle.containsKey("childPosition"))
                ratePos = bundle.getInt("childPosition");
            if (bundle.containsKey("groupPosition"))
                roomPos = bundle.getInt("groupPosition");
            if (bundle.containsKey("mArrivalDate"))
                checkInDate = bundle.getString("mArrivalDate");
            if (bundle.containsKey("mDepatureDate"))
                checkOutDate = bundle.getString("mDepatureDate");
            // The deserialized object is cast here, so a value of another type under this key
            // throws ClassCastException.
            if (bundle.containsKey("HotelDetailInfo"))
                hotelDetail = (HotelDetailInfo)bundle.getSerializable("HotelDetailInfo");
        }
    }

    public void setIntent(Intent intent)
    {
        super.setIntent(intent);
        // Only the fields follow the new intent; the views are not refreshed here, since
        // setupViews runs only from onViewChanged.
        injectExtras();
    }

    public static class IntentBuilder
    {

        public Intent build()
        {
            // Returns the same Intent object each time, so extras added after build also appear on
            // an intent already returned.
            return intent;
        }

        public IntentBuilder childPosition(int childPosition)
        {
            intent.putExtra("childPosition", childPosition);
            return this;
        }

        public IntentBuilder groupPosition(int groupPosition)
        {
            intent.putExtra("groupPosition", groupPosition);
            return this;
        }

        public IntentBuilder arrivalDate(String arrivalDate)
        {
            intent.putExtra("mArrivalDate", arrivalDate);
            return this;
        }

        public IntentBuilder departureDate(String departureDate)
        {
            // The key is spelled "mDepatureDate" to match the reader in injectExtras; renaming
            // one side alone drops the value.
            intent.putExtra("mDepatureDate", departureDate);
            return this;
        }

        public IntentBuilder hotelDetailInfo(HotelDetailInfo info){
            intent.putExtra("HotelDetailInfo", info);
            return this;
        }

        private final Intent intent;
        /**
         * context is stored, but the shown code uses it only to build the intent in the
         * constructor.
         */
        private Context context;

        public IntentBuilder(Context context)
        {
            this.context = context;
            // The explicit target is the subclass, so the started activity performs the extra
            // injection and view binding.
            intent = new Intent(context, HotelSubmitOrderActivity_.class);
        }
    }
}
