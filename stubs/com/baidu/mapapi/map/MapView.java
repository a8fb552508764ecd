// Stand-in for the Baidu map SDK's MapView: a FrameLayout holding its BaiduMap. Like the SDK's, its children are
// the map surface (0), the logo (1), the zoom controls (2) and the scale bar (3); nothing is rendered.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();
    private final View zoomControls;
    private final View scaleControl;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addView(new View(context));
        addView(new ImageView(context));
        zoomControls = new View(context);
        scaleControl = new View(context);
        addView(zoomControls);
        addView(scaleControl);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void showScaleControl(boolean show) {
        scaleControl.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Empty here; the SDK's MapView resumes map rendering in onResume and pauses it in onPause,
     * following the activity lifecycle.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
