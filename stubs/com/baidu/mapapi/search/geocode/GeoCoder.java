// Stand-in for the Baidu map SDK's GeoCoder. There is no search service here: reverse geocoding answers, on the
// main thread, with the address of the location setting of com.baidu.location.LocationClient (setMockLocation /
// setMockAddress), for whatever point is asked; RESULT_NOT_FOUND when that setting has no city.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        BDLocation place = LocationClient.getMockLocation();
        if (place.getCity() == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.address = place.getAddrStr();
            result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
            result.addressDetail.province = place.getProvince();
            result.addressDetail.city = place.getCity();
            result.addressDetail.district = place.getDistrict();
            result.addressDetail.street = place.getStreet();
            // The street number is always the empty string in this stub, while Baidu's reverse
            // geocoding service fills it in when it has one for the point.
            result.addressDetail.streetNumber = "";
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
