/*
 * Subclass of HotelRegionalActivity that, during onCreate, reads the city and an optional
 * preselected region from the intent, then sets the activity_hotel_regional layout. Setting the
 * layout calls onViewChanged, which stores the lists, title and empty view in the parent's fields,
 * connects the back icon and then calls initPage. initPage therefore runs only after the extras
 * and all views are in place.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.model.hotel.RegionalModelData;
import com.pelrirex.mansinthe.views.EmptyView;

public final class HotelRegionalActivity_
        extends HotelRegionalActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes init_'s listener registration target this instance's notifier; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_hotel_regional);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static HotelRegionalActivity_.RegionalActivityBuilder_ builder(Context context) {
        return new HotelRegionalActivity_.RegionalActivityBuilder_(context);
    }

    /**
     * initPage runs last, because it sets adapters on the three list views and writes to tvTitle,
     * so all of them must already be bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        llContent = ((LinearLayout) hasViews.findViewById(R.id.llContent));
        lvHierarchySecond = ((ListView) hasViews.findViewById(R.id.lvHierarchySecond));
        lvHierarchyFirst = ((ListView) hasViews.findViewById(R.id.lvHierarchyFirst));
        tvTitle = ((TextView) hasViews.findViewById(R.id.tvTitle));
        llListEmpty = ((EmptyView) hasViews.findViewById(R.id.llListEmpty));
        lvHierarchyThird = ((ListView) hasViews.findViewById(R.id.lvHierarchyThird));
        {
            View view = hasViews.findViewById(R.id.ivBack);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HotelRegionalActivity_.this.goBack();
                    }
                });
            }
        }
        initPage();
    }

    /**
     * The "city" extra is needed in practice, since loading reads city's zone id; "regional" is
     * optional and leaves selectedEntity null when absent.
     */
    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("city")) {
                city = ((City) extras_.getSerializable("city"));
            }
            if (extras_.containsKey("regional")) {
                selectedEntity = ((RegionalModelData.ListEntity) extras_.getSerializable("regional"));
            }
        }
    }

    /**
     * Re-reads city and selection for a new intent without reloading the regions.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Unlike the price picker's builder, this one only builds the intent, and the caller launches
     * it, for example for a result.
     */
    public static class RegionalActivityBuilder_ {

        private Context context_;
        private final Intent intent_;

        public RegionalActivityBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, HotelRegionalActivity_.class);
        }

        public Intent build() {
            return intent_;
        }

        public HotelRegionalActivity_.RegionalActivityBuilder_ setCity(City city) {
            intent_.putExtra("city", city);
            return this;
        }

        public HotelRegionalActivity_.RegionalActivityBuilder_ setRegional(RegionalModelData.ListEntity regional) {
            intent_.putExtra("regional", regional);
            return this;
        }
    }

}
