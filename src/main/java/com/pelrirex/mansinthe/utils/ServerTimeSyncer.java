/*
 * Keeps the difference between the device clock and the server clock, in seconds, cached for up to
 * a week. syncInterval reuses the value stored in AppPrefs unless it is missing or stale, and
 * otherwise requests the server time; both paths pass the offset to MyApplication.setInterval. The
 * listener is called only after a successful fetch, never when the cached value is used.
 */
package com.pelrirex.mansinthe.utils;

import android.app.Activity;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.model.ServiceTime;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;

public class ServerTimeSyncer {
    private OnTimeSyncListener callback;
    private Activity activity;
    public ServerTimeSyncer(Activity act, OnTimeSyncListener listener) {
        activity = act;
        serviceTimeFetcher = new DialogApiClient(activity);
        callback = listener;
    }

    public void syncInterval() {
        String interval= AppPrefs.getInterval(activity);
        log("interval = " + interval);
        long date = AppPrefs.getIntervalDate(activity);
        long dur = System.currentTimeMillis() - date;

        // 604,800,000 ms is one week, and "-158" is the default AppPrefs.getInterval returns when
        // nothing is stored.
        if (interval.equals("-158") || dur > 60 *  60 * 24 * 7 * 1000) { // 缓存一周
            fetchIntervalFromInternet();
        } else {
            MyApplication.setInterval(interval);
        }
    }

    private void log(String msg) {
    }

    public interface OnTimeSyncListener {
        void onSynced();
    }

    private void fetchIntervalFromInternet() {
        log("setIntervalFromInternet  ");
        serviceTimeFetcher.fetchJson(ApiUrls.baseUrl + ApiUrls.getTimePath, responseListener);
    }

    private DialogApiClient serviceTimeFetcher;

    /**
     * Field initializers run before the constructor body, so this callback already exists when
     * fetchIntervalFromInternet passes it on.
     */
    private ApiClient.ApiCallback responseListener = new ApiClient.ApiCallback() {

        @Override
        public void onSuccess(String responseJsonString) {
            log("response_json_string = " + responseJsonString);
            ServiceTime serviceTime = AppUtils.fromJson(responseJsonString, ServiceTime.class);
            // The first data element is read as seconds; a non-numeric value makes Long.parseLong
            // throw NumberFormatException here.
            long serviceTimeSeconds = Long.parseLong(serviceTime.data.get(0));
            long systemTimeSeconds = System.currentTimeMillis() / 1000;
            log("sevice_time = " + serviceTimeSeconds + " system_time = " + systemTimeSeconds);
            // Device minus server: with a device time of 5,100 s and a server time of 5,000 s,
            // "100" is stored, and a positive value means the device clock is ahead.
            String interval = "" + (systemTimeSeconds - serviceTimeSeconds);
            AppPrefs.setInterval(activity, interval);
            MyApplication.setInterval(interval);
            if (callback != null) {
                callback.onSynced();
            }
        }

        // Failures leave the stored offset and its date untouched and skip the listener, so the
        // next syncInterval tries again if the value is missing or stale.
        @Override
        public void onNoNetwork() {}

        @Override
        public void onServiceError() {}

        @Override
        public void onFailure(String responseJsonString) {}

        @Override
        public void onException(Exception e) {}
    };

}
