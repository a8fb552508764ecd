/*
 * Adds one HotelOrderDetailModelData, held in data, to ModelCustom; it stores and returns that
 * object unchanged.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.ModelCustom;

public class HotelOrderDetailModel extends ModelCustom {

    private HotelOrderDetailModelData data;

    public HotelOrderDetailModelData getData() {
        return data;
    }

    public void setData(HotelOrderDetailModelData data) {
        this.data = data;
    }
}
