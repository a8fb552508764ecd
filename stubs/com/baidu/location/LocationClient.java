// Stand-in for the Baidu location SDK's LocationClient. There is no positioning service here: a started client
// delivers the location set by setMockLocation/setMockAddress (default 北京市, 39.9/116.4, network fix) to its
// listeners on the main thread, again every scan span (>= 1000 ms) until stopped. The same setting answers
// com.baidu.mapapi.search.geocode.GeoCoder.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    private static String mockProvince;
    private static String mockCity;
    private static String mockDistrict;
    private static String mockStreet;
    private static double mockLatitude;
    private static double mockLongitude;
    private static int mockLocType;

    static {
        setMockLocation("北京市", 39.9, 116.4, BDLocation.TypeNetWorkLocation);
        setMockAddress("北京市", "东城区", "东长安街");
    }

    /** Setting: the place every client reports (city as the SDK names it, e.g. "上海市"; null city = no address). */
    public static synchronized void setMockLocation(String city, double latitude, double longitude, int locType) {
        mockCity = city;
        mockLatitude = latitude;
        mockLongitude = longitude;
        mockLocType = locType;
    }

    /** Setting: the rest of the address reported with the mock location. */
    public static synchronized void setMockAddress(String province, String district, String street) {
        mockProvince = province;
        mockDistrict = district;
        mockStreet = street;
    }

    /** The fix built from the current setting. */
    public static synchronized BDLocation getMockLocation() {
        return new BDLocation(mockLocType, mockLatitude, mockLongitude, mockProvince, mockCity, mockDistrict,
                mockStreet);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            // Every delivery reads the static mock setting, not a positioning result, so all
            // clients report the same place. A setting changed between deliveries shows up on the
            // next one.
            BDLocation location = getMockLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    /**
     * No positioning runs: start only queues a delivery on the main looper, so listeners hear
     * nothing until that looper runs, as in a Robolectric idle.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }
}
