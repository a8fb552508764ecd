/*
 * Binds HotelOrdersActivity's views and starts it once its layout is set. onCreate installs its
 * own notifier, registers itself as the view listener and then sets the layout. Each
 * setContentView overload notifies that notifier, which calls onViewChanged to look up the views,
 * hook the back button to goBack and call initialize. initialize has to run after the fields are
 * assigned, because setUpAll uses all of them.
 */
package com.pelrirex.mansinthe.activities.hotel;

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

public final class HotelOrdersActivity_
        extends HotelOrdersActivity
        implements HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored around super.onCreate, so this activity's
        // listener registration goes onto injector.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        setContentView(R.layout.activity_hotel_orders);
    }

    private void registerViewListener(Bundle b) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Returns a builder whose Intent names this class explicitly. build hands back the same Intent
     * each time.
     */
    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    public static class IntentBuilder {

        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, HotelOrdersActivity_.class);
        }

        public Intent build() {
            return intent;
        }

    }

    /**
     * Re-declares the bus subscription on this class and delegates to the parent's matching logic.
     */
    @Override
    @Subscribe
    public void changeOrderStatRefresh(CounselorDetail2 counselorDetail2) {
        super.changeOrderStatRefresh(counselorDetail2);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.emptyView = ((EmptyView) finder.findViewById(R.id.llListEmpty));
        this.titleView = ((TextView) finder.findViewById(R.id.tvTitle));
        this.refreshLayout = ((PullToRefreshLayout) finder.findViewById(R.id.ptr_layout));
        this.listView = ((ListView) finder.findViewById(R.id.lvOrder));
        View view = finder.findViewById(R.id.ivBack);
        // The back button is optional in the layout. Without it, only the hardware back key leaves
        // the screen.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HotelOrdersActivity_.this.goBack();
                }
            });
        }
        initialize();
    }
}
