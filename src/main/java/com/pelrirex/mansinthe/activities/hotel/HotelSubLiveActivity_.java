package com.pelrirex.mansinthe.activities.hotel;

import android.os.Bundle;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

/**
 * 酒店图片展示界面
 *
 */
public final class HotelSubLiveActivity_ extends HotelSubLiveActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();


  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this activity's notifier around field injection and super.onCreate, then restores
    // the previous one so nested creations are not affected.
    OnViewChangedNotifier previousViewNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
    injectFields(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousViewNotifier);
    // Setting the layout triggers onViewChanged(viewFinder) through the overridden setContentView, which binds
    // views and loads the picture.
    setContentView(R.layout.activity_hotel_sub_live);
  }

  private void injectFields(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView variant notifies after the super call so views exist when onViewChanged(viewFinder)
    // looks them up.
    viewNotifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }

  @Override
  public void setContentView(android.view.View view,
      android.view.ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewNotifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }

  @Override
  public void setContentView(android.view.View view) {
    super.setContentView(view);
    viewNotifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }

  @Override
  public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    // Only when getSdkInt() is below 5 is back routed to onBackPressed on the first press;
    // repeats are ignored so a held key fires once.
    if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR) {
         if (keyCode == android.view.KeyEvent.KEYCODE_BACK
                 && event.getRepeatCount() == 0) {
             onBackPressed();
         }
     }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews viewFinder) {
    // Runs after the layout is set; loadPicture needs imageView bound here before it displays the
    // image.
    imageView = (android.widget.ImageView) viewFinder.findViewById(R.id.ivHotelSubLive);
    loadPicture();
  }
}
