/*
 * Wires TravelScheduleActivity to its layout and launch data. Before super.onCreate it reads the
 * "TravelSchedule" list extra into scheduleItems, so the list exists before the adapters are
 * built. It then sets activity_travel_schedule; that call notifies this activity, and
 * onViewChanged assigns the list, title and overview-button fields, wires the back click to
 * handleBack, and calls initialize() last. The nested builder puts the list into a launching
 * Intent under the same key.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.TravelScheduleDataItem;

import java.util.ArrayList;

public final class TravelScheduleActivity_
    extends TravelScheduleActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewNotifier);
        setContentView(R.layout.activity_travel_schedule);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Must run before super.onCreate and before initialize(), which hand scheduleItems to the
        // adapters.
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    public static TravelScheduleActivity_.ScheduleIntentBuilder_ intentBuilder_(Context context) {
        return new TravelScheduleActivity_.ScheduleIntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below ECLAIR, and only for the first back event, is onBackPressed called; super is
        // TravelScheduleActivity.onKeyDown, which consumes back and calls handleBack.
        if ((SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves a field null, and initialize() below then uses those fields.
        scheduleList = ((ListView) hasViews.findViewById(R.id.lvSchedule));
        titleView = ((TextView) hasViews.findViewById(R.id.tvTitle));
        overviewButton = ((ImageView) hasViews.findViewById(R.id.ivScheduleOverview));
        View view_ivBack = hasViews.findViewById(R.id.ivBack);
        if (view_ivBack!= null) {
            view_ivBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    handleBack();
                }

            }
            );
        }
        // Runs only after the three fields and the back listener are set.
        initialize();
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A missing key or a null bundle leaves scheduleItems unchanged, which is null on
            // first launch.
            if (extras_.containsKey("TravelSchedule")) {
                // The cast is unchecked; the builder stores an ArrayList under this key.
                scheduleItems = ((ArrayList<TravelScheduleDataItem> ) extras_.getSerializable("TravelSchedule"));
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // A new intent without the key keeps the old list, and adapters already built are not
        // rebuilt here.
        readExtras();
    }

    public static class ScheduleIntentBuilder_ {

        private final Intent intent_;
        private Context context_;

        public ScheduleIntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, TravelScheduleActivity_.class);
        }

        public Intent getIntent() {
            return intent_;
        }

        public TravelScheduleActivity_.ScheduleIntentBuilder_ withSchedule(ArrayList<TravelScheduleDataItem> schedule) {
            // The ArrayList is stored as a Serializable and read back with getSerializable under
            // "TravelSchedule".
            intent_.putExtra("TravelSchedule", schedule);
            return this;
        }

    }

}
