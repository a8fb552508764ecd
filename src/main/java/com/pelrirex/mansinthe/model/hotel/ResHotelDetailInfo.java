/*
 * A response wrapper that pairs ModelCustom with one HotelDetailInfo payload; data is null until
 * set, and serialization needs HotelDetailInfo to be serializable.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class ResHotelDetailInfo extends ModelCustom implements Serializable {
    private static final long serialVersionUID = 108090574123871550L;
    private HotelDetailInfo data;

    public HotelDetailInfo getData() {
        return data;
    }

    public void setData(HotelDetailInfo data) {
        this.data = data;
    }
}
