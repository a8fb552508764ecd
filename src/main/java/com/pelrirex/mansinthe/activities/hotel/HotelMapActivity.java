/*
 * Shows one hotel location on a Baidu map: a marker at the given coordinates, zoomed to the
 * highest level, with an optional name label above it. latitude, longitude and name must be set
 * before initViews runs; the subclass fills them from intent extras. Tapping the label sends a geo
 * view intent so another app can look up the name. The activity's resume, pause and destroy are
 * forwarded to the MapView.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.AppUtils;

public class HotelMapActivity extends FragmentActivity {
	
	TextView titleView;
	
	MapView mapView;
	
	/**
	 * Stays 0 if the intent carries no latitude extra; the same holds for longitude.
	 */
	float latitude;
	
	float longitude;
	
	String name;
	
	private BaiduMap baiduMap = null;
	
	void exit() {
		AppUtils.finishSlideOut(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs the activity's resume, pause and destroy passed on to it.
		mapView.onResume();
		AppUtils.logMessage("HotelMapActivity", "onResume.");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		AppUtils.logMessage("HotelMapActivity", "onPause.");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		AppUtils.logMessage("HotelMapActivity", "onDestroy.");
	}
	
	void initViews() {
		AppUtils.logMessage("HotelMapActivity", "afterView.");
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		titleView.setText(R.string.hotel_map_title);
		
		showLocation();
	}
	
	private void showLocation() {
		logDebug("mLongitude = " + longitude + " mLatitude = " + latitude);
		
		LatLng center = new LatLng(latitude, longitude);
		// The converted point is used for the marker, the camera and the info window alike.
		center = AppUtils.convertCoordinate(center, false);
		
		BitmapDescriptor icon = BitmapDescriptorFactory
		    .fromResource(R.drawable.ic_map_location);
				
		MarkerOptions option = new MarkerOptions().position(center).icon(icon);
		baiduMap.addOverlay(option);
		
		// Centers the camera on the marker at the map's maximum zoom, animated over 200 ms.
		MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(center, baiduMap.getMaxZoomLevel());
		baiduMap.animateMapStatus(status, 200);
		
		// The label is shown only for a non-null, non-empty name.
		if (!TextUtils.isEmpty(name)) {
			TextView textView = new TextView(getApplicationContext());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setBackgroundResource(R.drawable.bg_map_location_pop);
			textView.setTextColor(getResources().getColor(R.color.text_black));
			textView.setPadding(AppUtils.dpToPx(this, 10), AppUtils.dpToPx(this, 5), 
					AppUtils.dpToPx(this, 10), AppUtils.dpToPx(this, 5));
			textView.setText(name);
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						String uri = "geo:0,0?q=" + name;
						logDebug("uri = " + uri);
				        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				        startActivity(intent);
			        } catch (ActivityNotFoundException ex) {
			        }
				}
			});
			// The label is anchored at the marker's point and offset by 23 dp, converted to pixels
			// for the screen density.
			InfoWindow infoWindow = new InfoWindow(textView, center, -AppUtils.dpToPx(this, 23));
	        baiduMap.showInfoWindow(infoWindow);
		}
	}
	
	private void logDebug(String msg) {
	}
}
