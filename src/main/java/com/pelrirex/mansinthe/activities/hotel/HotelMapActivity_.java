/*
 * Wires HotelMapActivity to its layout and intent extras. onCreate reads name, latitude and
 * longitude from the extras before the parent onCreate, then sets activity_hotel_map. Each
 * setContentView overload fires the notifier, whose onViewChanged binds titleView and mapView,
 * attaches the back click and calls initViews, which draws the location. IntentBuilder_ builds the
 * launching intent under the same extra keys that readIntentExtras reads back.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.baidu.mapapi.map.MapView;
import com.pelrirex.mansinthe.R;

public final class HotelMapActivity_
    extends HotelMapActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        // The extras must be in the fields before setContentView below triggers initViews, which
        // reads them to place the marker.
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was installed before this onCreate.
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        setContentView(R.layout.activity_hotel_map);
    }

    private void injectExtras(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static HotelMapActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new HotelMapActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 this sends the first back press to onBackPressed; newer versions go
        // straight to super.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        titleView = ((TextView) finder.findViewById(R.id.tvTitle));
        mapView = ((MapView) finder.findViewById(R.id.mapViewHotel));
        View view = finder.findViewById(R.id.ivBack);
        // The click listener is attached only when the layout has a back button.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    exit();
                    return ;
                }
            }
            );
        }
        // Called after both views are bound, because initViews uses mapView and titleView.
        initViews();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each field is set only if its key is present; a missing key leaves the current
            // value, 0 for the coordinates or null for the name.
            if (extras.containsKey("name")) {
                name = extras.getString("name");
            }
            if (extras.containsKey("latitude")) {
                latitude = extras.getFloat("latitude");
            }
            if (extras.containsKey("longitude")) {
                longitude = extras.getFloat("longitude");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Builds an explicit intent for HotelMapActivity_: chain latitude, longitude and name, then
     * call build.
     */
    public static class IntentBuilder_ {

        private Context context;
        private final Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, HotelMapActivity_.class);
        }

        /**
         * Returns the builder's single Intent instance, so setter calls made after build also
         * change the intent already returned.
         */
        public Intent build() {
            return intent;
        }

        public HotelMapActivity_.IntentBuilder_ latitude(float latitude) {
            // Stored as a float extra, which matches getFloat in readIntentExtras.
            intent.putExtra("latitude", latitude);
            return this;
        }

        public HotelMapActivity_.IntentBuilder_ longitude(float longitude) {
            intent.putExtra("longitude", longitude);
            return this;
        }

        public HotelMapActivity_.IntentBuilder_ name(String name) {
            intent.putExtra("name", name);
            return this;
        }

    }

}
