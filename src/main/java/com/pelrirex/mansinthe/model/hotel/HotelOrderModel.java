/*
 * Adds a HotelOrderModelData list of orders, held in data, to ModelCustom.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.ModelCustom;

public class HotelOrderModel extends ModelCustom {

    private HotelOrderModelData data;

    public HotelOrderModelData getData() {
        return data;
    }

    public void setData(HotelOrderModelData data) {
        this.data = data;
    }
}
