package com.pelrirex.mansinthe.activities.hotel;

import android.os.Bundle;

import b.a.a.a.b_2;
import b.a.a.a.c;

import com.pelrirex.mansinthe.R;

/**
 * 酒店图片展示界面
 *
 */
public final class HotelSubLiveActivity_ extends HotelSubLiveActivity
    implements b.a.a.a.a_2, b_2 {
  private final c viewNotifier = new c();


  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this activity's notifier around field injection and super.onCreate, then restores
    // the previous one so nested creations are not affected.
    c previousViewNotifier = c.a(viewNotifier);
    injectFields(savedInstanceState);
    super.onCreate(savedInstanceState);
    c.a(previousViewNotifier);
    // Setting the layout triggers a(viewFinder) through the overridden setContentView, which binds
    // views and loads the picture.
    setContentView(R.layout.activity_hotel_sub_live);
  }

  private void injectFields(Bundle savedInstanceState) {
    c.a((b_2) this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView variant notifies after the super call so views exist when a(viewFinder)
    // looks them up.
    viewNotifier.a((b.a.a.a.a_2) this);
  }

  @Override
  public void setContentView(android.view.View view,
      android.view.ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewNotifier.a((b.a.a.a.a_2) this);
  }

  @Override
  public void setContentView(android.view.View view) {
    super.setContentView(view);
    viewNotifier.a((b.a.a.a.a_2) this);
  }

  @Override
  public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    // Only when b.a.a.a_2.a() is below 5 is back routed to onBackPressed on the first press;
    // repeats are ignored so a held key fires once.
    if (b.a.a.a_2.a() < 5) {
         if (keyCode == android.view.KeyEvent.KEYCODE_BACK
                 && event.getRepeatCount() == 0) {
             onBackPressed();
         }
     }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void a(b.a.a.a.a_2 viewFinder) {
    // Runs after the layout is set; loadPicture needs imageView bound here before it displays the
    // image.
    imageView = (android.widget.ImageView) viewFinder.findViewById(R.id.ivHotelSubLive);
    loadPicture();
  }
}
