/*
 * Connects AirTicketDetailActivity to activity_airticket_detail and to its "ticketType" extra.
 * onCreate installs this activity's notifier and reads the extra before super.onCreate, so
 * ticketType is already set when the broadcast receiver is registered there. setContentView then
 * fires onViewChanged, which binds the header, list and empty views, attaches the back handler and
 * calls refreshView.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.EmptyView;

public final class AirTicketDetailActivity_
    extends AirTicketDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Setting the layout triggers onViewChanged and with it refreshView; this is where the
        // flight is read and shown.
        setContentView(R.layout.activity_airticket_detail);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    public static IntentBuilder createIntentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @SuppressWarnings(value = {"unchecked","cast"})
    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Every view field that setupViews and bindDataItem use must be assigned here, before
        // refreshView runs at the end.
        orderList = ListView.class.cast(viewFinder.findViewById(R.id.lvOrder));
        airInfoView = TextView.class.cast(viewFinder.findViewById(R.id.tvAirInfo));
        // transferView is bound to tvTempAirPort. airInfoView is bound to tvAirInfo, though
        // bindDataItem looks that view up again itself.
        transferView = TextView.class.cast(viewFinder.findViewById(R.id.tvTempAirPort));
        fromCityView = TextView.class.cast(viewFinder.findViewById(R.id.tvFromCity));
        titleView = TextView.class.cast(viewFinder.findViewById(R.id.tvTitle));
        emptyView = EmptyView.class.cast(viewFinder.findViewById(R.id.llListEmpty));
        spendTimeView = TextView.class.cast(viewFinder.findViewById(R.id.tvSpendTime));
        toCityView = TextView.class.cast(viewFinder.findViewById(R.id.tvToCity));
        fromTimeView = TextView.class.cast(viewFinder.findViewById(R.id.tvFromTime));
        fromAirportView = TextView.class.cast(viewFinder.findViewById(R.id.tvFromAirPort));
        toTimeView = TextView.class.cast(viewFinder.findViewById(R.id.tvToTime));
        toAirportView = TextView.class.cast(viewFinder.findViewById(R.id.tvToAirPort));
        View view = viewFinder.findViewById(R.id.ivBack);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


               @Override
               public void onClick(View view) {
                   AirTicketDetailActivity_.this.goBack();
               }

            });
        }
        refreshView();
    }

    /**
     * Without a "ticketType" key the field keeps its default of 0, the one-way mode.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ticketType")) {
                ticketType = extras_.getInt("ticketType");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent refreshes ticketType only; the screen is not rebuilt.
        readIntentExtras();
    }

    public static class IntentBuilder {

        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            // The builder sets only the target class. The "ticketType" and "airTicketDataItem"
            // extras that this screen reads must be added to the built Intent with putExtra.
            this.intent = new Intent(context, AirTicketDetailActivity_.class);
        }

        public Intent build() {
            return this.intent;
        }

    }

}
