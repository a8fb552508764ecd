/*
 * Adds a HotelListItemModelData payload of hotel entries, held in data, to ModelCustom, and is
 * Serializable with a fixed serialVersionUID.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class HotelListItemModel extends ModelCustom implements Serializable{
    private static final long serialVersionUID = -8351390285160932262L;

    private HotelListItemModelData data;

    public HotelListItemModelData getData() {
        return data;
    }

    public void setData(HotelListItemModelData data) {
        this.data = data;
    }
}
