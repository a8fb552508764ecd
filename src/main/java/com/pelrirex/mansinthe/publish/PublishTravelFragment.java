/*
 * Wires a layout into the form fragment it extends. During onCreate it briefly makes its own
 * notifier the current one, so that setupBinder registers this fragment with it and loads the
 * day-section labels. onCreateView keeps the inflated root so that findViewById can search it.
 * onViewCreated then fires the notifier, which calls onViewChanged. That method looks up each
 * widget into the inherited fields, attaches click handlers that call the parent's popup, toggle
 * and city-choice methods, and finally calls init.
 */
package com.pelrirex.mansinthe.publish;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.views.ItemNumPickerChildNum;
import com.pelrirex.mansinthe.views.ItemNumPickerTravelDayNum;
import com.pelrirex.mansinthe.views.ItemText;
import com.pelrirex.mansinthe.views.MyLinearLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PublishTravelFragment  extends TravelPublishFormFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Root view from onCreateView; findViewById searches only this tree, so lookups return null
     * until onCreateView has run.
     */
    private View contentView;
    /**
     * Notifier owned by this fragment: it gets this fragment as a listener in onCreate and is
     * fired in onViewCreated.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs binder as the current notifier and returns the previous one;
        // registerOnViewChangedListener in setupBinder attaches to whichever notifier is current,
        // so the swap must surround that call.
        OnViewChangedNotifier oldInjector = OnViewChangedNotifier.replaceNotifier(binder);
        // Runs before super.onCreate, so dayNames is loaded before any parent code can read it.
        setupBinder(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldInjector);
    }

    @Override
    public View findViewById(int viewId) {
        // Null-guarded so a lookup made before the view exists yields null instead of throwing.
        return contentView == null ? null : contentView.findViewById(viewId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        // The parent does not override onCreateView, so the framework default applies and this
        // fallback inflates the layout; attachToRoot is false because the fragment's container
        // adds the returned view itself.
        if (contentView == null)
            contentView = inflater.inflate(R.layout.fragment_publish_2, container, false);
        return contentView;
    }

    private void setupBinder(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources = getActivity().getResources();
        // Range labels shown first in the day list; setupDayOptions copies them from index
        // dayOffset onward.
        dayNames = resources.getStringArray(R.array.date_day_section);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated; it calls back onViewChanged with this fragment as the
        // finder, so the lookups below go through the findViewById override above.
        binder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // The layout must hold every id used here with a matching widget type: a wrong type throws
        // ClassCastException at the cast, and a missing view leaves a null field that init later
        // dereferences.
        yearText = (TextView) finder.findViewById(R.id.tvSetOutYear);
        summaryView = (TextView) finder.findViewById(R.id.tvPublishPop);
        avatarView = (CircleImageView) finder.findViewById(R.id.civAvatar);
        travelNumAdjust = (TextView) finder.findViewById(R.id.tvTravelNumAdjust);
        cityItem = (ItemText) finder.findViewById(R.id.itCitySetOut);
        childNumPicker = (ItemNumPickerChildNum) finder.findViewById(R.id.inpChildNum);
        scrollView = (ScrollView) finder.findViewById(R.id.svMain);
        mainLayout = (MyLinearLayout) finder.findViewById(R.id.llMain);
        dayText = (TextView) finder.findViewById(R.id.tvSetOutDay);
        chargeInput = (EditText) finder.findViewById(R.id.etCharge);
        dayNumPicker = (ItemNumPickerTravelDayNum) finder.findViewById(R.id.inpTravelNum);
        adultNumPicker = (ItemNumPickerChildNum) finder.findViewById(R.id.inpAdultNum);
        monthText = (TextView) finder.findViewById(R.id.tvSetOutMonth);
        // The same id is looked up again for the listener; the null check means a missing view
        // just gets no click handler.
        View monthView = finder.findViewById(R.id.tvSetOutMonth);
        if (monthView != null) {
            monthView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMonthPopup();
                }
            });
        }
        View adjustView = finder.findViewById(R.id.tvTravelNumAdjust);
        if (adjustView != null) {
            adjustView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTravelNumAdjust();
                }
            });
        }
        View cityView = finder.findViewById(R.id.itCitySetOut);
        if (cityView != null) {
            cityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCityChoice();
                }
            });
        }
        View dayView = finder.findViewById(R.id.tvSetOutDay);
        if (dayView != null) {
            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDayPopup();
                }
            });
        }
        View yearView = finder.findViewById(R.id.tvSetOutYear);
        if (yearView != null) {
            yearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showYearPopup();
                }
            });
        }
        // Must come last, because setupViews reads every field assigned above.
        init();
    }
}
