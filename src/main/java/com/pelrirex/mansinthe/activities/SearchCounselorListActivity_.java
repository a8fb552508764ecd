/*
 * Extends SearchCounselorListActivity to bind its views and read its intent extra. onCreate reads
 * the "city" extra before the parent's onCreate, then sets the layout; the setContentView override
 * fires the notifier, which calls onViewChanged to assign view fields, hook the back button and
 * finally call init. So city and every view field are ready before init's first request. setIntent
 * reads extras again, and Builder makes an explicit intent for this class.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.City;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class SearchCounselorListActivity_
    extends SearchCounselorListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as the listener that setContentView notifies.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one during setup so that init_ registers on
        // it, then puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This fires onViewChanged and therefore init, so the layout is set only after extras have
        // been read.
        setContentView(R.layout.activity_search_counselor);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies listeners, so view fields are bound whichever
        // variant is used.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view lookup is cast with no null check; only the back view is optional.
        listView = ((ListView) hasViews.findViewById(R.id.lvCounselors));
        titleText = ((TextView) hasViews.findViewById(R.id.tvTitle));
        titleBar = ((RelativeLayout) hasViews.findViewById(R.id.rlTitleBg));
        refreshLayout = ((PullToRefreshLayout) hasViews.findViewById(R.id.ptr_layout));
        View view_ivBack = hasViews.findViewById(R.id.ivBack);
        if (view_ivBack!= null) {
            view_ivBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchCounselorListActivity_.this.goBack();
                }

            }
            );
        }
        // Runs last, once every field that init reads has been assigned.
        init();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no "city" key, city keeps its previous value.
        if (extras_!= null) {
            if (extras_.containsKey("city")) {
                city = ((City) extras_.getSerializable("city"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent also replaces city, but the screen is not rebuilt from it here.
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Makes an explicit intent for this activity with no extras; callers must add "city"
     * themselves, since init needs it.
     */
    public static class Builder {

        private Context context;
        private final Intent intent;

        public Builder(Context context) {
            this.context = context;
            intent = new Intent(context, SearchCounselorListActivity_.class);
        }

        public Intent build() {
            return intent;
        }

    }

}
