/*
 * Subclass that is the activity actually launched. It binds the layout's views into the parent's
 * fields, attaches click listeners that call the parent's handler methods, and reads the "from"
 * extra into openMainOnBack. onCreate installs its own notifier around super.onCreate, and every
 * setContentView variant then fires onViewChanged, which binds the views and finally calls
 * initData. The nested builder creates the intent that starts this class.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class AirTicketActivity_
        extends AirTicketActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as listener once injectBeforeCreate registers it, and is notified by
     * every setContentView variant.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier bindResource = viewBinder;

        // Makes viewBinder the current notifier so the registration in injectBeforeCreate lands on
        // it; the previous notifier is restored right after super.onCreate. Extras are read before
        // super.onCreate, so openMainOnBack is already set when any view code runs.
        OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(bindResource);
        injectBeforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
        // Setting the layout here triggers onViewChanged, so the views are bound and the defaults
        // are shown once onCreate returns.
        setContentView(R.layout.acticity_airticket);
    }

    private void injectBeforeCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView call rebinds the views and reruns initData, which rebuilds
        // ticketIntent and resets the trip to its defaults.
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged(this);
    }

    /**
     * The builder targets this subclass, so the view bindings and extra loading here take effect
     * when callers start the screen.
     */
    public static AirTicketIntentBuilder intentBuilder(Context context) {
        return new AirTicketIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Each field is looked up by id in the layout that was just set.
        tvAirOneWayDate = (TextView) finder.findViewById(R.id.tvAirOneWayDate);
        llytRoundTripDate = (LinearLayout) finder.findViewById(R.id.llytRoundTripDate);
        ivCityDirection = (ImageView) finder.findViewById(R.id.ivCityDirection);
        ivArrow = (ImageView) finder.findViewById(R.id.ivArrow);
        tvStartCity = (TextView) finder.findViewById(R.id.tvStartCity);
        tvArrivetCity = (TextView) finder.findViewById(R.id.tvArrivetCity);
        line_4 = finder.findViewById(R.id.line_4);
        tvTitle = (TextView) finder.findViewById(R.id.tvTitle);
        tvAirOneWayDateInfo = (TextView) finder.findViewById(R.id.tvAirOneWayDateInfo);
        tvAirRoundTripDate = (TextView) finder.findViewById(R.id.tvAirRoundTripDate);
        tvAirDateRoundTripInfo = (TextView) finder.findViewById(R.id.tvAirDateRoundTripInfo);
        line_5 = finder.findViewById(R.id.line_5);
        tvOneWay = (TextView) finder.findViewById(R.id.tvOneWay);
        line_3 = finder.findViewById(R.id.line_3);
        tvRoundTrip = (TextView) finder.findViewById(R.id.tvRoundTrip);
        View oneWayDateView = finder.findViewById(R.id.llytOneWayDate);
        View backView = finder.findViewById(R.id.ivBack);
        View roundTripDateView = finder.findViewById(R.id.llytRoundTripDate);
        View cityDirectionView = finder.findViewById(R.id.ivCityDirection);
        View oneWayView = finder.findViewById(R.id.tvOneWay);
        View dateView = finder.findViewById(R.id.rtlyDate);
        View searchView = finder.findViewById(R.id.llytAirTicketSearch);
        View roundTripView = finder.findViewById(R.id.tvRoundTrip);
        View arriveCityView = finder.findViewById(R.id.llytArriveCity);
        View startCityView = finder.findViewById(R.id.llytStartCity);

        // A listener is attached only when its view exists in the layout. The round-trip row, both
        // tabs and the swap icon are bound to fields and also made clickable, and ivBack calls
        // closeActivity rather than goBack.
        if (oneWayDateView != null) {
            oneWayDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AirTicketActivity_.this.llytOneWayDate();
                }
            });
        }

        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AirTicketActivity_.this.closeActivity();
                }
            });
        }

        if (roundTripDateView != null) {
            roundTripDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AirTicketActivity_.this.llytRoundTripDate();
                }
            });
        }

        if (cityDirectionView != null) {
            cityDirectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AirTicketActivity_.this.ivCityDirection();
                }
            });
        }

        if (oneWayView != null) {
            oneWayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AirTicketActivity_.this.tvOneWay();
                }
            });
        }

        if (dateView != null) {
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AirTicketActivity_.this.rtlyDate();
                }
            });
        }

        if (searchView != null) {
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AirTicketActivity_.this.llytAirTicketSearch();
                }
            });
        }

        if (roundTripView != null) {
            roundTripView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AirTicketActivity_.this.tvRoundTrip();
                }
            });
        }

        if (arriveCityView != null) {
            arriveCityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AirTicketActivity_.this.llytArriveCity();
                }
            });
        }

        if (startCityView != null) {
            startCityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AirTicketActivity_.this.llytStartCity();
                }
            });
        }

        // initData runs last so that setupDefaultTrip finds every field already bound.
        initData();
    }

    private void loadIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without a "from" extra, openMainOnBack keeps its current value, false by default.
        if ((bundle != null) && bundle.containsKey("from")) {
            openMainOnBack = bundle.getBoolean("from");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Rereads the extra so that a replaced intent can change openMainOnBack.
        super.setIntent(newIntent);
        loadIntentExtras();
    }

    public static class AirTicketIntentBuilder {

        /**
         * One intent per builder; build returns that same instance, so extras set later also show
         * up on intents already returned.
         */
        private final Intent intent;
        private Context context;

        public AirTicketIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, AirTicketActivity_.class);
        }

        public Intent build() {
            return intent;
        }

        /**
         * Sets the flag that loadIntentExtras reads back; true makes the back key open the main
         * activity before this screen finishes.
         */
        public AirTicketIntentBuilder setFrom(boolean from) {
            intent.putExtra("from", from);
            return this;
        }

    }

}
