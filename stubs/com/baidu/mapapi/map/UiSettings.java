// Stand-in for the Baidu map SDK's UiSettings: gesture/compass switches of a BaiduMap.
package com.baidu.mapapi.map;

/**
 * Only the compass switch exists; the SDK's also toggles zoom, scroll, rotate and overlook
 * gestures.
 */
public final class UiSettings {

    private boolean compassEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
