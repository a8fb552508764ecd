/*
 * Adds an ExploreConfigModelData payload, held in the data field, to whatever ModelCustom
 * supplies; the class only stores that object and returns it unchanged.
 */
package com.pelrirex.mansinthe.model.explore;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class ExploreConfigModel extends ModelCustom implements Serializable{
    private static final long serialVersionUID = -5052018653593667080L;

    private ExploreConfigModelData data;

    public ExploreConfigModel() {
    }

    public ExploreConfigModelData getData() {
        return data;
    }

    public void setData(ExploreConfigModelData data) {
        this.data = data;
    }
}
