/*
 * A response wrapper that adds a RegionalModelData payload to what ModelCustom carries; data stays
 * null until set, so readers must check it.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class RegionalModel extends ModelCustom implements Serializable {

    private static final long serialVersionUID = 8418161673607501413L;
    private RegionalModelData data;

    public RegionalModelData getData() {
        return data;
    }

    public void setData(RegionalModelData data) {
        this.data = data;
    }


}
