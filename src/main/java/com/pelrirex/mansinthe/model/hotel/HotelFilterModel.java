/*
 * Adds a HotelFilterModelData payload, held in data, to whatever ModelCustom provides.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.ModelCustom;

public class HotelFilterModel extends ModelCustom {

    private HotelFilterModelData data;

    public HotelFilterModelData getData() {
        return data;
    }

    public void setData(HotelFilterModelData data) {
        this.data = data;
    }
}
