/*
 * Subclass of HotelFindActivity that binds its views and click handlers and then starts the
 * parent's setup. onCreate installs its own view-change notifier while the parent's onCreate runs,
 * then sets the layout. Each setContentView override fires onViewChanged, which assigns the
 * TextView fields, attaches a click listener to each tappable view and finally calls init().
 * Because init() writes to those fields, it has to run after they are assigned, and this order
 * ensures that.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.CityInfo;
import com.squareup.otto.Subscribe;

public final class HotelFindActivity_
    extends HotelFindActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Calls onViewChanged on this activity each time content is set.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this screen's notifier for the length of super.onCreate and restores the
        // previous one afterwards, so registrations made in that window attach to this instance's
        // notifier.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        setContentView(R.layout.activity_hotel_find);
    }

    private void injectState(Bundle savedInstanceState) {
        // Registers with whichever notifier is current. That is annotationHelper, because onCreate
        // installed it just before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView variant notifies only after the layout is set, so findViewById can reach
     * the new views.
     */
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
     * Assigns the label fields from the current layout; a view absent from the layout leaves its
     * field null.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        checkOutWeekText = ((TextView) finder.findViewById(R.id.tvHotelCheckOutDateOfWeek));
        checkOutMonthText = ((TextView) finder.findViewById(R.id.tvHotelCheckOutDateOfMonth));
        priceText = ((TextView) finder.findViewById(R.id.tvStarPrice));
        checkOutDayText = ((TextView) finder.findViewById(R.id.tvHotelCheckOutDateOfDay));
        titleText = ((TextView) finder.findViewById(R.id.tvTitle));
        cityText = ((TextView) finder.findViewById(R.id.tvCity));
        checkInDayText = ((TextView) finder.findViewById(R.id.tvHotelCheckInDateOfDay));
        regionalText = ((TextView) finder.findViewById(R.id.tvRegionalLocation));
        nightsText = ((TextView) finder.findViewById(R.id.tvTotalNights));
        checkInMonthText = ((TextView) finder.findViewById(R.id.tvHotelCheckInDateOfMonth));
        checkInWeekText = ((TextView) finder.findViewById(R.id.tvHotelCheckInDateOfWeek));
        {
            View view = finder.findViewById(R.id.tvStarPrice);
            // A click listener is attached only when the view exists in the layout; otherwise the
            // action is unreachable from that view.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelFindActivity_.this.openPricePicker();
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
                        HotelFindActivity_.this.goBack();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.tvRegionalLocation);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelFindActivity_.this.openRegionalPicker();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.tvLocation);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelFindActivity_.this.locateCurrent();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.llHotelFind);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelFindActivity_.this.openHotelList();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.rlHotelCheckOutDate);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelFindActivity_.this.openCheckOutPicker();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.rlHotelCheckInDate);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelFindActivity_.this.openCheckInPicker();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.tvCity);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        HotelFindActivity_.this.openCityPicker();
                    }

                }
                );
            }
        }
        // Runs last, so every label field is bound before initializeViews writes to it.
        init();
    }

    @Override
    @Subscribe
    public void onLocationChanged(CityInfo city) {
        super.onLocationChanged(city);
    }

    /**
     * Builds an explicit intent that targets this subclass and carries no extras.
     */
    public static class IntentBuilder {

        private Context context;
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, HotelFindActivity_.class);
            this.context = context;
        }

        public Intent getIntent() {
            return intent;
        }

    }

}
