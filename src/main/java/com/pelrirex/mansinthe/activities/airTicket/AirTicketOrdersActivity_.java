/*
 * Binds the order list screen. On create it makes its own notifier current while registering, then
 * inflates the order list layout; onViewChanged fills the four view fields, wires the back button
 * and calls setup, which starts loading. changeOrderStatRefresh is declared again with @Subscribe
 * on this class and delegates to the parent, and IntentBuilder targets this class with no extras.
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
import com.pelrirex.mansinthe.data.CounselorDetail2;
import com.pelrirex.mansinthe.views.EmptyView;
import com.squareup.otto.Subscribe;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class AirTicketOrdersActivity_
        extends AirTicketOrdersActivity
        implements HasViews, OnViewChangedListener {

    /**
     * The setContentView overloads notify through this notifier, which is how onViewChanged gets
     * called.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping injector in around injectBindings makes the registration land on it, and the
        // earlier notifier is put back before the layout is set.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injector);
        injectBindings(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Setting the layout fires onViewChanged, so setup and its first page request start from
        // this line.
        setContentView(R.layout.activity_airticket_orders);
    }

    private void injectBindings(Bundle savedInstanceState_) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View paramView,
                               ViewGroup.LayoutParams paramLayoutParams) {
        super.setContentView(paramView, paramLayoutParams);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View paramView) {
        super.setContentView(paramView);
        this.injector.notifyViewChanged(this);
    }

    public static AirTicketOrdersActivity_.IntentBuilder createBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.titleView = ((TextView) finder.findViewById(R.id.tvTitle));
        this.refreshLayout = ((PullToRefreshLayout) finder.findViewById(R.id.ptr_layout));
        this.emptyView = ((EmptyView) finder.findViewById(R.id.llListEmpty));
        this.orderList = ((ListView) finder.findViewById(R.id.lvOrder));
        View backView = finder.findViewById(R.id.ivBack);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        // setup comes after all four fields are set, because initialize uses each of them.
        setup();
    }

    @Override
    @Subscribe
    public void changeOrderStatRefresh(CounselorDetail2 event) {
        super.changeOrderStatRefresh(event);
    }

    public static class IntentBuilder {

        private final Intent intent;
        private Context context;

        public IntentBuilder(Context paramContext) {
            this.context = paramContext;
            // The intent carries no extras; the list gets all of its data from the network.
            this.intent = new Intent(paramContext, AirTicketOrdersActivity_.class);
        }

        public Intent getIntent() {
            return this.intent;
        }

    }

}
