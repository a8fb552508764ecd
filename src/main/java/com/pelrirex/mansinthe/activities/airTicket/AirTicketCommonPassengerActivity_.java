/*
 * Connects AirTicketCommonPassengerActivity to its layout and its launch extras through the
 * AndroidAnnotations notifier. onCreate installs this activity's notifier and registers the
 * activity as a listener. It also copies the intent extras into inherited fields before
 * super.onCreate runs, then restores the previous notifier. Setting the content view fires
 * onViewChanged, which looks up the views, attaches the finish, add and back handlers and finally
 * calls init, so init sees both the views and the extras.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.Passenger;
import com.pelrirex.mansinthe.views.EmptyView;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class AirTicketCommonPassengerActivity_
    extends AirTicketCommonPassengerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each setContentView overload below fires this notifier, which is how onViewChanged runs once
     * the views exist.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes viewInjector the current static notifier, so the registration in
        // initInjection lands on it; restoring the returned one afterwards leaves the static
        // notifier as it was before this call.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // The notifier is already restored, but the layout still reaches onViewChanged because the
        // setContentView overrides notify viewInjector directly.
        setContentView(R.layout.activity_air_ticket_common_passenger);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are copied before any view exists, so their values are in place when
        // onViewChanged calls init.
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after super.setContentView lets findViewById in onViewChanged see the
        // newly inflated hierarchy.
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

    public static PassengerIntentBuilder createIntentBuilder(Context context) {
        return new PassengerIntentBuilder(context);
    }

    @SuppressWarnings(value = {"unchecked","cast"})
    @Override
    public void onViewChanged(HasViews viewFinder) {
        passengerListView = ListView.class.cast(viewFinder.findViewById(R.id.lvPassengers));
        emptyView = EmptyView.class.cast(viewFinder.findViewById(R.id.llListEmpty));
        contentLayout = LinearLayout.class.cast(viewFinder.findViewById(R.id.llAddPassenger));
        titleView = TextView.class.cast(viewFinder.findViewById(R.id.tvTitle));
        backImage = ImageView.class.cast(viewFinder.findViewById(R.id.ivBack));
        finishButton = TextView.class.cast(viewFinder.findViewById(R.id.tvFinish));
        pullToRefresh = PullToRefreshLayout.class.cast(viewFinder.findViewById(R.id.ptrLayout));
        // tvFinish is looked up a second time as a plain View to attach the click handler; the
        // same view is also stored in finishButton.
        View finishView = viewFinder.findViewById(R.id.tvFinish);
        if (finishView != null) {
            finishView.setOnClickListener(new View.OnClickListener() {


               @Override
               public void onClick(View view) {
                   AirTicketCommonPassengerActivity_.this.finishButtonClicked();
               }

            });
        }
        // llAddPassenger is both contentLayout and the tap target that calls addButtonClicked.
        View addPassengerView = viewFinder.findViewById(R.id.llAddPassenger);
        if (addPassengerView != null) {
            addPassengerView.setOnClickListener(new View.OnClickListener() {


               @Override
               public void onClick(View view) {
                   AirTicketCommonPassengerActivity_.this.addButtonClicked();
               }

            });
        }
        View backView = viewFinder.findViewById(R.id.ivBack);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {


               @Override
               public void onClick(View view) {
                   AirTicketCommonPassengerActivity_.this.backImageClicked();
               }

            });
        }
        // init runs last, after every field and listener is set, and runs again on any later
        // setContentView call, since each one notifies.
        init();
    }

    private void injectExtras() {
        // A null bundle or a missing key leaves the inherited field unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("passengers")) {
                selectedPassengers = (ArrayList) extras_.getSerializable("passengers");
            }
            if (extras_.containsKey("supportChild")) {
                childTicketEnabled = extras_.getBoolean("supportChild");
            }
            if (extras_.containsKey("ticketType")) {
                journeyType = extras_.getInt("ticketType");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads the extras into the fields; views are not rebound here.
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Keys written here must match those read in injectExtras; renaming one side silently drops the
     * value.
     */
    public static class PassengerIntentBuilder {

        private final Intent intent;
        private Context context;

        public PassengerIntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, AirTicketCommonPassengerActivity_.class);
        }

        /**
         * Every call returns the same Intent, so setters called afterwards still change an Intent
         * that was already built.
         */
        public Intent build() {
            return this.intent;
        }

        public AirTicketCommonPassengerActivity_.PassengerIntentBuilder setPassengers(ArrayList<Passenger> passengers) {
            this.intent.putExtra("passengers", passengers);
            return this;
        }

        public AirTicketCommonPassengerActivity_.PassengerIntentBuilder setSupportChild(boolean supportChild) {
            this.intent.putExtra("supportChild", supportChild);
            return this;
        }

        public AirTicketCommonPassengerActivity_.PassengerIntentBuilder setTicketType(int type) {
            this.intent.putExtra("ticketType", type);
            return this;
        }

    }

}
