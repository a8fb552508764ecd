/*
 * Sets up the hotel map screen from its launch intent. onCreate loads the sort label and value
 * arrays and copies sixteen possible extras into the inherited fields, all before the base
 * onCreate runs. setContentView then makes helper call onViewChanged, which looks up the views and
 * wires each click target to an action of the parent class. It ends by calling reload(), so
 * reload() runs only after the extras and views are in place. IntentBuilder is the writing side:
 * it fills an Intent under the keys injectExtras reads and hands it back through getIntent().
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.baidu.mapapi.map.MapView;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.hotel.HotelFilterModelData;
import com.pelrirex.mansinthe.model.hotel.HotelListItemModelData;
import com.pelrirex.mansinthe.model.hotel.HotelSearchQuery;
import com.pelrirex.mansinthe.model.hotel.RegionalModelData;

import java.util.ArrayList;
import java.util.Date;

public final class HotelListMapActivity_ extends com.pelrirex.mansinthe.activities.hotel.HotelListMapActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // helper becomes the current notifier so registerOnViewChangedListener in restoreState
        // attaches this activity to it; prev is restored after the base onCreate returns.
        OnViewChangedNotifier prev = OnViewChangedNotifier.replaceNotifier(helper);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(prev);
        // Called last, so onViewChanged and reload() fire only after the base onCreate has
        // finished.
        setContentView(R.layout.activity_hotel_list_map);
    }

    private void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // Both arrays are filled before super.onCreate, so they are set before any parent-class
        // code runs.
        sortLabelArray = resources_.getStringArray(R.array.hotel_list_sort);
        sortValues = resources_.getIntArray(R.array.hotel_list_sort_key);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies helper, so every call re-runs onViewChanged, including its
        // listeners and reload().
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

    public static IntentBuilder builder(Context context) {
        // Starting point for launching; the caller takes the finished Intent from getIntent(),
        // since this builder has no start method.
        return (new IntentBuilder(context));
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Views are found by id in the current layout, and an id absent from it leaves the field
        // null.
        filterCountText = ((TextView) finder.findViewById(R.id.tvHotelListFilter));
        filterBadge = ((ImageView) finder.findViewById(R.id.ivHotelListFilter));
        topMarginView = ((View) finder.findViewById(R.id.vMarginSecond));
        sortText = ((TextView) finder.findViewById(R.id.tvHotelListSort));
        checkInWeekText = ((TextView) finder.findViewById(R.id.tvHotelCheckInDateOfWeekStick));
        checkOutDayText = ((TextView) finder.findViewById(R.id.tvHotelCheckOutDateOfDateStick));
        priceText = ((TextView) finder.findViewById(R.id.tvHotelListPriceRating));
        mapView = ((MapView) finder.findViewById(R.id.mvHotelList));
        mapHintView = ((TextView) finder.findViewById(R.id.tvTips));
        sortBadge = ((ImageView) finder.findViewById(R.id.ivHotelListSort));
        regionText = ((TextView) finder.findViewById(R.id.tvHotelListRegional));
        regionClear = ((ImageView) finder.findViewById(R.id.ivHotelListRegional));
        checkInDayText = ((TextView) finder.findViewById(R.id.tvHotelCheckInDateOfDateStick));
        keywordInput = ((EditText) finder.findViewById(R.id.etTitleSearch));
        modeBar = ((RelativeLayout) finder.findViewById(R.id.rlHotelListSort));
        priceBadge = ((ImageView) finder.findViewById(R.id.ivHotelListPriceRating));
        checkOutWeekText = ((TextView) finder.findViewById(R.id.tvHotelCheckOutDateOfWeekStick));
        nightsText = ((TextView) finder.findViewById(R.id.tvHotelTotalNightsStick));
        // Each click target is looked up again and wired only when present, so a layout without it
        // skips that handler instead of failing.
        final View sortView = ((View) finder.findViewById(R.id.tvHotelListSort));
        if (sortView != null) {
            sortView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HotelListMapActivity_.this.showSortDialog();
                }

            }
            );
        }
        final View regionalView = ((View) finder.findViewById(R.id.tvHotelListRegional));
        if (regionalView != null) {
            regionalView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HotelListMapActivity_.this.openRegional();
                }

            }
            );
        }
        final View backView = ((View) finder.findViewById(R.id.ivBack));
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HotelListMapActivity_.this.goBack();
                }

            }
            );
        }
        final View filterView = ((View) finder.findViewById(R.id.tvHotelListFilter));
        if (filterView != null) {
            filterView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HotelListMapActivity_.this.openFilter();
                }

            }
            );
        }
        final View locationView = ((View) finder.findViewById(R.id.ivLocation));
        if (locationView != null) {
            locationView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HotelListMapActivity_.this.startLocating();
                }

            }
            );
        }
        final View priceView = ((View) finder.findViewById(R.id.tvHotelListPriceRating));
        if (priceView != null) {
            priceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HotelListMapActivity_.this.openPricePick();
                }

            }
            );
        }
        // The check-in and check-out taps use their own container ids, not the date text views
        // bound above.
        final View checkInView = ((View) finder.findViewById(R.id.llHotelCheckInDateStick));
        if (checkInView != null) {
            checkInView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HotelListMapActivity_.this.openCheckInPicker();
                }

            }
            );
        }
        final View checkOutView = ((View) finder.findViewById(R.id.llHotelCheckOutDateStick));
        if (checkOutView != null) {
            checkOutView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HotelListMapActivity_.this.openCheckOutPicker();
                }

            }
            );
        }
        final View moreView = ((View) finder.findViewById(R.id.ivMore));
        if (moreView != null) {
            moreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HotelListMapActivity_.this.loadMore();
                }

            }
            );
        }
        // This is the same etTitleSearch view held in keywordInput; a click on it goes to
        // openKeywordSearch.
        final View searchView = ((View) finder.findViewById(R.id.etTitleSearch));
        if (searchView != null) {
            searchView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HotelListMapActivity_.this.openKeywordSearch();
                }

            }
            );
        }
        // Runs once every field and listener above is set.
        reload();
    }

    private void injectExtras() {
        // A key is copied only when present, so a missing extra leaves its field at the value the
        // parent class gives it.
        Bundle bundle_ = this.getIntent().getExtras();
        if (bundle_ != null) {
            if (bundle_.containsKey("locationCondition")) {
                // Keys and field names differ in places: locationCondition fills searchParams,
                // hasNextPage fills hasMore, total fills totalCount, sortPosition fills sortIndex
                // and rating fills starRate.
                searchParams = (com.pelrirex.mansinthe.model.hotel.HotelSearchQuery) bundle_.getSerializable("locationCondition");
            }
            if (bundle_.containsKey("saleSelects")) {
                // The list casts are unchecked, so a list holding another element type fails only
                // when its items are used.
                saleFilters = ((java.util.ArrayList<com.pelrirex.mansinthe.model.hotel.HotelFilterModelData.Entity> ) bundle_.getSerializable("saleSelects"));
            }
            if (bundle_.containsKey("regional")) {
                selectedRegion = (com.pelrirex.mansinthe.model.hotel.RegionalModelData.ListEntity) bundle_.getSerializable("regional");
            }
            if (bundle_.containsKey("check_out_data")) {
                checkOutDate = (java.util.Date) bundle_.getSerializable("check_out_data");
            }
            if (bundle_.containsKey("currentPage")) {
                // getInt and getBoolean return 0 or false if the stored value has another type.
                currentPage = bundle_.getInt("currentPage");
            }
            if (bundle_.containsKey("high_rate")) {
                highRate = bundle_.getString("high_rate");
            }
            if (bundle_.containsKey("facilitieSelects")) {
                facilityFilters = ((java.util.ArrayList<com.pelrirex.mansinthe.model.hotel.HotelFilterModelData.Entity> ) bundle_.getSerializable("facilitieSelects"));
            }
            if (bundle_.containsKey("hasNextPage")) {
                hasMore = bundle_.getBoolean("hasNextPage");
            }
            if (bundle_.containsKey("brandSelects")) {
                brandFilters = ((java.util.ArrayList<com.pelrirex.mansinthe.model.hotel.HotelFilterModelData.Entity> ) bundle_.getSerializable("brandSelects"));
            }
            if (bundle_.containsKey("total")) {
                // total, high_rate, low_rate and rating travel as strings, not numbers.
                totalCount = bundle_.getString("total");
            }
            if (bundle_.containsKey("list")) {
                hotelList = ((java.util.ArrayList<com.pelrirex.mansinthe.model.hotel.HotelListItemModelData.ListEntity> ) bundle_.getSerializable("list"));
            }
            if (bundle_.containsKey("themeSelects")) {
                themeFilters = ((java.util.ArrayList<com.pelrirex.mansinthe.model.hotel.HotelFilterModelData.Entity> ) bundle_.getSerializable("themeSelects"));
            }
            if (bundle_.containsKey("sortPosition")) {
                sortIndex = bundle_.getInt("sortPosition");
            }
            if (bundle_.containsKey("check_in_date")) {
                checkInDate = (java.util.Date) bundle_.getSerializable("check_in_date");
            }
            if (bundle_.containsKey("low_rate")) {
                lowRate = bundle_.getString("low_rate");
            }
            if (bundle_.containsKey("rating")) {
                starRate = bundle_.getString("rating");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The new intent's extras overwrite the fields, but reload() is not called here.
        injectExtras();
    }

    /**
     * Builds the launch Intent for HotelListMapActivity_ and leaves starting it to the caller.
     */
    public static class IntentBuilder {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder(Context context) {
            context_ = context;
            intent_ = new Intent(context, HotelListMapActivity_.class);
        }

        public Intent getIntent() {
            // Returns the builder's own Intent rather than a copy, so later with* calls still
            // change it.
            return (intent_);
        }

        /**
         * Each setter writes the same key that injectExtras reads. Every builder method and its matching
         * injectExtras branch must change together.
         */
        public HotelListMapActivity_.IntentBuilder withLocationCondition(HotelSearchQuery locationCondition) {
            // Passing a null query stores a null extra, which injectExtras then copies into
            // searchParams.
            intent_.putExtra("locationCondition", locationCondition);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withSaleSelects(ArrayList<HotelFilterModelData.Entity> saleSelects) {
            intent_.putExtra("saleSelects", saleSelects);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withRegional(RegionalModelData.ListEntity regional) {
            intent_.putExtra("regional", regional);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withCheckOutDate(Date checkOutDate) {
            // Written under check_out_data, the exact spelling injectExtras reads, while check-in
            // uses check_in_date.
            intent_.putExtra("check_out_data", checkOutDate);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withCurrentPage(int currentPage) {
            // Stored as an int extra and read back with getInt.
            intent_.putExtra("currentPage", currentPage);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withHighRate(String highRate) {
            intent_.putExtra("high_rate", highRate);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withFacilitieSelects(ArrayList<HotelFilterModelData.Entity> facilitieSelects) {
            intent_.putExtra("facilitieSelects", facilitieSelects);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withHasNextPage(boolean hasNextPage) {
            // Stored as a boolean extra and read back into hasMore.
            intent_.putExtra("hasNextPage", hasNextPage);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withBrandSelects(ArrayList<HotelFilterModelData.Entity> brandSelects) {
            intent_.putExtra("brandSelects", brandSelects);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withTotal(String total) {
            intent_.putExtra("total", total);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withList(ArrayList<HotelListItemModelData.ListEntity> list) {
            // ArrayList goes through the Serializable overload of putExtra, so each ListEntity
            // must also be Serializable for the intent to be written out.
            intent_.putExtra("list", list);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withThemeSelects(ArrayList<HotelFilterModelData.Entity> themeSelects) {
            intent_.putExtra("themeSelects", themeSelects);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withSortPosition(int sortPosition) {
            intent_.putExtra("sortPosition", sortPosition);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withCheckInDate(Date checkInDate) {
            intent_.putExtra("check_in_date", checkInDate);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withLowRate(String lowRate) {
            intent_.putExtra("low_rate", lowRate);
            return this;
        }

        public HotelListMapActivity_.IntentBuilder withRating(String rating) {
            intent_.putExtra("rating", rating);
            return this;
        }

    }

}
