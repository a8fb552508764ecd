/*
 * Binds the air-ticket list screen's views and click actions to the fields and handlers of
 * AirTicketsActivity, and reads the ticketType extra from the launching intent. During onCreate
 * the activity's own OnViewChangedNotifier is installed, the activity registers itself and copies
 * extras, and then the previous notifier is put back. The later setContentView call inflates the
 * layout and fires onViewChanged, which fills the view fields, attaches the click listeners and
 * calls initialize() last. So ticketType is already set, and every view field already looked up,
 * by the time initialize() runs.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.CnTicketFilterPopView;
import com.pelrirex.mansinthe.views.EmptyView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class AirTicketsActivity_
    extends AirTicketsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; only listeners registered while it is the installed
     * notifier, here the activity itself, are told when the content view changes.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs helper and returns whichever notifier was current, so the
        // registration made in setup lands on helper and not on another component's notifier.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(helper);
        setup(savedInstanceState);
        // super.onCreate runs after the extras are copied, so it already sees ticketType from the
        // intent.
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps registrations made later by other components
        // from reaching helper.
        OnViewChangedNotifier.replaceNotifier(previous);
        // Inflating here triggers onViewChanged through the overridden setContentView, which binds
        // the views and calls initialize().
        setContentView(R.layout.activity_airtickets);
    }

    private void setup(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the framework call so the new hierarchy exists when
        // onViewChanged looks views up; calling any of them again rebinds every field and runs
        // initialize() again.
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
     * The builder's Intent targets AirTicketsActivity_, so the launched class is the one that does
     * this binding.
     */
    public static AirTicketsActivity_.AirTicketsIntentBuilder intentBuilder(Context context) {
        return new AirTicketsActivity_.AirTicketsIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasviews) {
        // findViewById yields null for an id the layout lacks, leaving that field null, while a
        // view of another class makes the cast throw ClassCastException.
        minPriceView = ((TextView) hasviews.findViewById(R.id.tvAirTicketPriceStick));
        priceSortButton = ((TextView) hasviews.findViewById(R.id.tvPriceSort));
        departDateView = ((TextView) hasviews.findViewById(R.id.tvRoundTripDateStick));
        filterButton = ((TextView) hasviews.findViewById(R.id.tvFilter));
        toCityView = ((TextView) hasviews.findViewById(R.id.tvTitleToCity));
        emptyView = ((EmptyView) hasviews.findViewById(R.id.rtlyNoData));
        titleBarLayout = ((RelativeLayout) hasviews.findViewById(R.id.rtlyRountTripTitleStick));
        ticketListView = ((ListView) hasviews.findViewById(R.id.lvOrder));
        filterPopView = ((CnTicketFilterPopView) hasviews.findViewById(R.id.cnTicketFilter));
        weekDateView = ((TextView) hasviews.findViewById(R.id.tvTitleTimeWeekStick));
        refreshLayout = ((PullToRefreshLayout) hasviews.findViewById(R.id.ptr_layout));
        fromCityView = ((TextView) hasviews.findViewById(R.id.tvTitleFromCity));
        bottomTitleView = ((TextView) hasviews.findViewById(R.id.tvRountTripTypeStick));
        headerLayout = ((LinearLayout) hasviews.findViewById(R.id.llyt_price));
        bottomLayout = ((LinearLayout) hasviews.findViewById(R.id.llytTicketBottom));
        shortDateView = ((TextView) hasviews.findViewById(R.id.tvStartDateStick));
        footerLayout = ((LinearLayout) hasviews.findViewById(R.id.llytTicketHead));
        timeSortButton = ((TextView) hasviews.findViewById(R.id.tvTimeSort));
        {
            // Each listener block checks for null so a layout without that id simply gets no
            // handler; every handler only forwards to a method of AirTicketsActivity.
            View view = hasviews.findViewById(R.id.rtlyTitleDate);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AirTicketsActivity_.this.showCalendarPicker();
                    }

                }
                );
            }
        }
        {
            View view = hasviews.findViewById(R.id.llytPriceSort);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AirTicketsActivity_.this.onPriceSortClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasviews.findViewById(R.id.tvDayBeforeStick);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AirTicketsActivity_.this.handlePrevDay();
                    }

                }
                );
            }
        }
        {
            View view = hasviews.findViewById(R.id.tvDayNextStick);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AirTicketsActivity_.this.handleNextDay();
                    }

                }
                );
            }
        }
        {
            View view = hasviews.findViewById(R.id.llytTicketFilter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AirTicketsActivity_.this.onFilterClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasviews.findViewById(R.id.rtlyTimeSort);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AirTicketsActivity_.this.onTimeSortClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasviews.findViewById(R.id.ivBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AirTicketsActivity_.this.returnToPrevious();
                    }

                }
                );
            }
        }
        // initialize() comes after every field and listener above, so it can rely on all of them
        // being set.
        initialize();
    }

    private void injectExtras() {
        // getExtras() is null for an intent without extras; then, as when the key is absent,
        // ticketType keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ticketType")) {
                this.ticketType = extras_.getInt("ticketType");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras after the framework stores the new intent makes ticketType follow it;
        // a new intent lacking the key leaves the old value in place.
        super.setIntent(newIntent);
        injectExtras();
    }

    public static class AirTicketsIntentBuilder {

        private Context context;
        private final Intent intent;

        public AirTicketsIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, AirTicketsActivity_.class);
        }

        /**
         * Returns the same Intent on every call, carrying only the target class; this builder adds
         * no extras.
         */
        public Intent build() {
            return intent;
        }

    }

}
