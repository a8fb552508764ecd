/*
 * Holds one city name given at construction; getCity returns that same string, null included.
 */
package com.pelrirex.mansinthe.data;

public class CityInfo {

    String city;

    private void log(String msg) {
    }

    public CityInfo(String city) {
        log("city_cn = " + city);
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
