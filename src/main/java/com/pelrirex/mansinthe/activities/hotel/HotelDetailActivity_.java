/*
 * Entry subclass that is started for the hotel detail screen. It reads hotelId and the stay dates
 * from intent extras, finds every view by id, attaches the click handlers, and then hands off to
 * setupViews in the parent. onCreate reads the extras and registers this object with its own
 * OnViewChangedNotifier, so each setContentView call runs onViewChanged. Because the extras are
 * read first, setupViews already has the id and dates when it sends the request. IntentBuilder
 * writes the same extra keys that injectExtras reads.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.AnimatedExpandableListView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class HotelDetailActivity_
        extends com.pelrirex.mansinthe.activities.hotel.HotelDetailActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity; every setContentView override fires it, which reruns onViewChanged.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // During super.onCreate, this notifier is installed as the current one, and the previous
        // notifier is put back afterwards.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        // Extras are read before the layout is set, so onViewChanged and setupViews already have
        // hotelId and the dates.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Setting the layout fires the notifier, which binds the views, attaches click handlers
        // and calls setupViews.
        setContentView(R.layout.activity_hotel_detail);
    }

    private void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so setting the content view again rebinds the views and runs
        // setupViews again, which sends another request.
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

    /**
     * Shortcut for new IntentBuilder(context).
     */
    public static IntentBuilder builder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDKs before ECLAIR does a first, non-repeated back press call onBackPressed
        // here. Otherwise the key falls through, and the parent's onKeyUp finishes the activity.
        if ((SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR)&&(keyCode == android.view.KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // These lookups are not null-checked, unlike the click bindings below.
        discussLayout = ((RelativeLayout) finder.findViewById(R.id.rlHotelItemDiscuss));
        mainScroll = ((ScrollView) finder.findViewById(R.id.svMain));
        refreshLayout = ((PullToRefreshLayout) finder.findViewById(R.id.ptr_layout));
        facilityIcon3 = ((ImageView) finder.findViewById(R.id.ivKd));
        mapLayout = ((RelativeLayout) finder.findViewById(R.id.rlHotelItemMap));
        facilityIcon12 = ((ImageView) finder.findViewById(R.id.ivSwzx));
        priceEmptyView = ((TextView) finder.findViewById(R.id.tvHotelPriceEmpty));
        addressView = ((TextView) finder.findViewById(R.id.tvHotelDiscussAddress));
        endDateView = ((TextView) finder.findViewById(R.id.tvHotelEndDate));
        iconLayout = ((RelativeLayout) finder.findViewById(R.id.rlHotelIcon));
        facilityIcon14 = ((ImageView) finder.findViewById(R.id.ivCf));
        facilityIcon5 = ((ImageView) finder.findViewById(R.id.ivP));
        dateNumView = ((TextView) finder.findViewById(R.id.tvHotelDateNum));
        facilityIcon11 = ((ImageView) finder.findViewById(R.id.ivPb));
        bannerImage = ((ImageView) finder.findViewById(R.id.ivHotelDetailBanner));
        discussTitleView = ((TextView) finder.findViewById(R.id.tvHotelDiscussTitle));
        facilityIcon7 = ((ImageView) finder.findViewById(R.id.ivFjQc));
        roomListView = ((AnimatedExpandableListView) finder.findViewById(R.id.aeListView));
        detailLayout = ((RelativeLayout) finder.findViewById(R.id.rlHotelItemDetail));
        facilityIcon9 = ((ImageView) finder.findViewById(R.id.ivYy));
        startDateView = ((TextView) finder.findViewById(R.id.tvHotelStartDate));
        mainContentLayout = ((LinearLayout) finder.findViewById(R.id.llHotelDetailMain));
        iconNumView = ((TextView) finder.findViewById(R.id.tvIconNum));
        wifiIcon = ((ImageView) finder.findViewById(R.id.ivWifi));
        defaultBannerImage = ((ImageView) finder.findViewById(R.id.ivHotelDetailBannerDefault));
        facilityIcon13 = ((ImageView) finder.findViewById(R.id.ivHys));
        {
            View view = finder.findViewById(R.id.rlHotelItemDiscuss);
            // Each click handler is attached only when its view exists in the layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openDiscussPage();
                    }


                });
            }
        }
        {
            View view = finder.findViewById(R.id.rlHotelItemDetail);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openDetailPage();
                    }


                });
            }
        }
        {
            View view = finder.findViewById(R.id.rlHotelItemMap);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openMap();
                    }


                });
            }
        }
        {
            // Tapping the price-empty text calls dial.
            View view = finder.findViewById(R.id.tvHotelPriceEmpty);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        dial();
                    }


                });
            }
        }
        {
            View view = finder.findViewById(R.id.rlHotelIcon);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openLivePage();
                    }


                });
            }
        }
        // Runs last, after every view field has been assigned.
        setupViews();
    }

    private void injectExtras() {
        // A missing bundle or key leaves the field as it was, which is null on first creation.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mHotelId")) {
                hotelId = extras_.getString("mHotelId");
            }
            if (extras_.containsKey("mArrivalDate")) {
                arrivalDate = extras_.getString("mArrivalDate");
            }
            // The key is spelled "mDepatureDate", and IntentBuilder.departureDate uses the same
            // spelling, so the two must change together.
            if (extras_.containsKey("mDepatureDate")) {
                departureDate = extras_.getString("mDepatureDate");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent updates the fields but reloads nothing. A later pull refresh sends the new
        // values, while the date labels keep their old text.
        super.setIntent(newIntent);
        injectExtras();
    }

    public static class IntentBuilder {

        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            // Targets this subclass, so the extras are read by injectExtras when the activity
            // starts.
            intent = new Intent(context, HotelDetailActivity_.class);
        }

        public Intent build() {
            // Returns the same Intent instance on each call, including any extras added after an
            // earlier build.
            return intent;
        }

        public IntentBuilder hotelId(String hotelId) {
            intent.putExtra("mHotelId", hotelId);
            return this;
        }

        public IntentBuilder arrivalDate(String arrivalDate) {
            intent.putExtra("mArrivalDate", arrivalDate);
            return this;
        }

        public IntentBuilder departureDate(String departureDate) {
            intent.putExtra("mDepatureDate", departureDate);
            return this;
        }

    }

}
