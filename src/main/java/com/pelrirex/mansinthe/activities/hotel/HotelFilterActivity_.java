/*
 * Binds the filter activity to its layout and launch extras. onCreate reads the extras into city
 * and the four selection lists before the parent onCreate runs. Setting the content view then
 * fires onViewChanged, which looks up the views, attaches the reset, back and confirm handlers and
 * finally calls setup, so setup sees bound views and injected extras. IntentBuilder writes the
 * same extra keys that injectExtras reads.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.model.hotel.HotelFilterModelData;

import java.io.Serializable;
import java.util.List;

public final class HotelFilterActivity_ extends com.pelrirex.mansinthe.activities.hotel.HotelFilterActivity
    implements HasViews, OnViewChangedListener {

    /**
     * The notifier this activity registers on; it is fired after each setContentView.
     */
    private final OnViewChangedNotifier bindings = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs bindings as the current notifier so the registration in restoreExtras lands on
        // it, and restores the previous one once the parent onCreate returns.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(bindings);
        restoreExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Fires onViewChanged and, through it, setup.
        setContentView(R.layout.activity_hotel_filter);
    }

    private void restoreExtras(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload fires the notifier, so setting the content view again rebinds the fields
        // and runs setup again.
        bindings.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams p) {
        super.setContentView(view, p);
        bindings.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindings.notifyViewChanged(this);
    }

    public static IntentBuilder createIntentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews bindings) {
        // Field lookups are assigned even if null, while the click-handler blocks below skip views
        // missing from the layout.
        titleView = (TextView) bindings.findViewById(R.id.tvTitle);
        firstLevelList = (ListView) bindings.findViewById(R.id.lvHierarchyFirst);
        selectedScrollView = (HorizontalScrollView) bindings.findViewById(R.id.hsvHotelFilterSelect);
        selectedContainer = (LinearLayout) bindings.findViewById(R.id.llHotelFilterSelect);
        secondLevelList = (ListView) bindings.findViewById(R.id.lvHierarchySecond);
        selectedDivider = (ImageView) bindings.findViewById(R.id.ivHotelFilterSelectDivider);
        {
            View view = bindings.findViewById(R.id.btnHotelFilterReset);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HotelFilterActivity_.this.resetSelection();
                    }
                });
            }
        }
        View view_ivBack = bindings.findViewById(R.id.ivBack);
        if (view_ivBack != null) {
            view_ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HotelFilterActivity_.this.finishActivity();
                }
            });
        }
        {
            View view = bindings.findViewById(R.id.btnHotelFilterConfirm);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HotelFilterActivity_.this.confirmSelection();
                    }
                });
            }
        }
        // Runs last, after every view field and handler is in place.
        setup();
    }

    private void injectExtras() {
        // Missing keys leave the initial values: empty ArrayLists for the selection lists and null
        // for city.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("city")) {
                city = ((City) extras_.getSerializable("city"));
            }
            if (extras_.containsKey("filter_sale")) {
                // Replaces the list instance; the activity then edits and returns the deserialized
                // list instead of its own.
                saleSelects = ((List<HotelFilterModelData.Entity> ) extras_.getSerializable("filter_sale"));
            }
            if (extras_.containsKey("filter_brand")) {
                brandSelects = ((List<HotelFilterModelData.Entity> ) extras_.getSerializable("filter_brand"));
            }
            if (extras_.containsKey("filter_theme")) {
                themeSelects = ((List<HotelFilterModelData.Entity> ) extras_.getSerializable("filter_theme"));
            }
            if (extras_.containsKey("filter_facilitie")) {
                facilitieSelects = ((List<HotelFilterModelData.Entity> ) extras_.getSerializable("filter_facilitie"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads the extras into the fields but does not redraw the views.
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Each setter stores one extra and returns the builder for chaining; get hands back the intent
     * aimed at this activity.
     */
    public static class IntentBuilder {

        private Context context;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, HotelFilterActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        public HotelFilterActivity_.IntentBuilder setCity(City city) {
            intent.putExtra("city", city);
            return this;
        }

        public HotelFilterActivity_.IntentBuilder setSaleList(List<HotelFilterModelData.Entity> saleList) {
            // Keys here must match the ones read in injectExtras; the list must be Serializable or the
            // cast fails.
            intent.putExtra("filter_sale", ((Serializable) saleList));
            return this;
        }

        public HotelFilterActivity_.IntentBuilder setBrandList(List<HotelFilterModelData.Entity> brandList) {
            intent.putExtra("filter_brand", ((Serializable) brandList));
            return this;
        }

        public HotelFilterActivity_.IntentBuilder setThemeList(List<HotelFilterModelData.Entity> themeList) {
            intent.putExtra("filter_theme", ((Serializable) themeList));
            return this;
        }

        public HotelFilterActivity_ .IntentBuilder setFacilitieList(List<HotelFilterModelData.Entity> facilitieList) {
            intent.putExtra("filter_facilitie", ((Serializable) facilitieList));
            return this;
        }

    }

}
