/*
 * Subclass of HotelSubDetailActivity that sets the activity_hotel_sub_detail layout during
 * onCreate. Setting the layout triggers onViewChanged, which binds the six text views, sends phone
 * taps to dialPhone and then calls initPage. This subclass reads no extras; the parent reads its
 * HotelDetailInfo inside initPage. It also routes the back key to onBackPressed on very old
 * platform levels.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class HotelSubDetailActivity_ extends HotelSubDetailActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes the registration in init_ attach to this instance's notifier, and restores the
        // previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_hotel_sub_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    /**
     * Only below API level 5 (ECLAIR) does this call onBackPressed itself, and only for the first,
     * non-repeated key-down event. On newer levels the key passes straight to the parent, whose
     * onKeyUp handles back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) { // Android 1.6 or lower.
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * phoneView and the click listener use the same tvHotelPhone view. initPage runs last, so
     * bindDetail finds every field bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        addressView = ((TextView) hasViews.findViewById(R.id.tvHotelAddress));
        posNoteView = ((TextView) hasViews.findViewById(R.id.tvHotelPosNote));
        noteView = ((TextView) hasViews.findViewById(R.id.tvHotelNote));
        nameView = ((TextView) hasViews.findViewById(R.id.tvHotelName));
        serviceNoteView = ((TextView) hasViews.findViewById(R.id.tvHotelServiceNote));
        phoneView = ((TextView) hasViews.findViewById(R.id.tvHotelPhone));
        {
            View view = hasViews.findViewById(R.id.tvHotelPhone);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HotelSubDetailActivity_.this.dialPhone();
                    }
                });
            }
        }
        initPage();
    }

}
