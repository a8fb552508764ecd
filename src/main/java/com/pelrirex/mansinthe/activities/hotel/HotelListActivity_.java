/*
 * Subclass of HotelListActivity that fills its fields from resources, intent extras and the
 * layout, and wires its click handlers. Before the parent's onCreate, loadResources registers for
 * view changes, loads the sort labels and their integer keys, and copies the search criteria from
 * the intent. Setting the layout then triggers onViewChanged, which binds 21 views, attaches nine
 * click listeners and calls refreshData, so the first load sees both the extras and the views. The
 * nested IntentBuilder writes the same extra keys that injectExtras reads, and HotelFindActivity
 * uses it to pass its criteria here.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.hotel.HotelSearchQuery;
import com.pelrirex.mansinthe.model.hotel.RegionalModelData;
import com.pelrirex.mansinthe.views.EmptyView;

import java.util.Date;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class HotelListActivity_
    extends HotelListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this screen's notifier only while the parent's onCreate runs, then restores the
        // previous one.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        // Sort arrays and intent extras are loaded before super.onCreate, so the parent's onCreate
        // already sees them.
        loadResources(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        setContentView(R.layout.activity_hotel_list);
    }

    private void loadResources(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources = this.getResources();
        // Sort labels and their integer sort keys are read as two separate resource arrays.
        sortLabelArray = resources.getStringArray(R.array.hotel_list_sort);
        sortValueArray = resources.getIntArray(R.array.hotel_list_sort_key);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    public static IntentBuilder createIntentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Binds all 21 view fields from the current layout; a view absent from the layout leaves its
     * field null.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        emptyView = ((EmptyView) finder.findViewById(R.id.llListEmpty));
        checkInWeek = ((TextView) finder.findViewById(R.id.tvHotelCheckInDateOfWeekStick));
        listView = ((ListView) finder.findViewById(R.id.lvHotelList));
        filterDot = ((ImageView) finder.findViewById(R.id.ivHotelListFilter));
        sortText = ((TextView) finder.findViewById(R.id.tvHotelListSort));
        keywordInput = ((EditText) finder.findViewById(R.id.etTitleSearch));
        quickReturnFooter = ((LinearLayout) finder.findViewById(R.id.llHotelListTab));
        checkInDate = ((TextView) finder.findViewById(R.id.tvHotelCheckInDateOfDateStick));
        priceText = ((TextView) finder.findViewById(R.id.tvHotelListPriceRating));
        pullToRefreshLayout = ((PullToRefreshLayout) finder.findViewById(R.id.ptr_layout));
        priceDot = ((ImageView) finder.findViewById(R.id.ivHotelListPriceRating));
        sortIcon = ((ImageView) finder.findViewById(R.id.ivHotelListSort));
        mapIcon = ((ImageView) finder.findViewById(R.id.ivTitleRight));
        nights = ((TextView) finder.findViewById(R.id.tvHotelTotalNightsStick));
        filterBar = ((RelativeLayout) finder.findViewById(R.id.rlHotelListSort));
        regionalText = ((TextView) finder.findViewById(R.id.tvHotelListRegional));
        checkOutDate = ((TextView) finder.findViewById(R.id.tvHotelCheckOutDateOfDateStick));
        regionalIcon = ((ImageView) finder.findViewById(R.id.ivHotelListRegional));
        quickReturnHeader = ((LinearLayout) finder.findViewById(R.id.llReturnHotelDatePicker));
        hotelListTitle = ((TextView) finder.findViewById(R.id.tvHotelListFilter));
        checkOutWeek = ((TextView) finder.findViewById(R.id.tvHotelCheckOutDateOfWeekStick));
        {
            View view = finder.findViewById(R.id.ivTitleRight);
            // Each click listener is attached only when its view exists in the layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelListActivity_.this.openMapActivity();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.etTitleSearch);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelListActivity_.this.openKeywordSearch();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.tvHotelListRegional);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelListActivity_.this.openRegionalActivity();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.ivBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelListActivity_.this.exitActivity();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.tvHotelListFilter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelListActivity_.this.openFilterActivity();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.llHotelCheckInDateStick);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelListActivity_.this.openCheckInPicker();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.tvHotelListPriceRating);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelListActivity_.this.openPricePickActivity();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.llHotelCheckOutDateStick);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelListActivity_.this.openCheckOutPicker();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.tvHotelListSort);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelListActivity_.this.showSortDialog();
                    }

                }
                );
            }
        }
        // Loads data only after every view field and click listener is in place.
        refreshData();
    }

    /**
     * A field is overwritten only when its key is present, so a missing extra keeps the field's
     * current value. Check-out is read from the key "check_out_data", the same key the builder
     * writes.
     */
    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("rating")) {
                starRate = extras_.getString("rating");
            }
            if (extras_.containsKey("low_rate")) {
                lowPrice = extras_.getString("low_rate");
            }
            if (extras_.containsKey("check_in_date")) {
                // Dates travel as Serializable extras and are cast back to Date.
                checkInDateValue = ((Date) extras_.getSerializable("check_in_date"));
            }
            if (extras_.containsKey("regional")) {
                selectedRegional = ((RegionalModelData.ListEntity) extras_.getSerializable("regional"));
            }
            if (extras_.containsKey("high_rate")) {
                highPrice = extras_.getString("high_rate");
            }
            if (extras_.containsKey("locationCondition")) {
                searchParams = ((HotelSearchQuery) extras_.getSerializable("locationCondition"));
            }
            if (extras_.containsKey("check_out_data")) {
                checkOutDateValue = ((Date) extras_.getSerializable("check_out_data"));
            }
        }
    }

    /**
     * Replacing the intent re-reads the extras, so values from the new intent overwrite the
     * matching fields.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * The builder's key strings must stay in step with those read in injectExtras.
     */
    public static class IntentBuilder {

        private Context context;
        private final Intent intent;

        /**
         * Builds an explicit intent for this subclass; each setter adds one extra and returns the
         * builder for chaining.
         */
        public IntentBuilder(Context context) {
            intent = new Intent(context, HotelListActivity_.class);
            this.context = context;
        }

        public Intent getIntent() {
            return intent;
        }

        /**
         * Rating and price values are passed as strings, with "0" meaning no limit, as
         * HotelFindActivity sets them.
         */
        public HotelListActivity_.IntentBuilder setRating(String rating) {
            intent.putExtra("rating", rating);
            return this;
        }

        public HotelListActivity_.IntentBuilder setLowRate(String lowRate) {
            intent.putExtra("low_rate", lowRate);
            return this;
        }

        public HotelListActivity_.IntentBuilder setCheckInDate(Date checkInDate) {
            intent.putExtra("check_in_date", checkInDate);
            return this;
        }

        public HotelListActivity_.IntentBuilder setRegional(RegionalModelData.ListEntity regional) {
            intent.putExtra("regional", regional);
            return this;
        }

        public HotelListActivity_.IntentBuilder setHighRate(String highRate) {
            intent.putExtra("high_rate", highRate);
            return this;
        }

        /**
         * The whole shared query, including the city, the page flag and any coordinates held in
         * its sort fields, is sent as a single Serializable extra.
         */
        public HotelListActivity_.IntentBuilder setLocationCondition(HotelSearchQuery locationCondition) {
            intent.putExtra("locationCondition", locationCondition);
            return this;
        }

        /**
         * Written under "check_out_data", which is the key injectExtras reads check-out from.
         */
        public HotelListActivity_.IntentBuilder setCheckOutDate(Date checkOutDate) {
            intent.putExtra("check_out_data", checkOutDate);
            return this;
        }

    }

}
