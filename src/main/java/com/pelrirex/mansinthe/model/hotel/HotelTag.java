/*
 * A named tag with an integer weight; a new tag has a null name and a weight of 1, not 0.
 */
package com.pelrirex.mansinthe.model.hotel;

import java.io.Serializable;

public class HotelTag implements Serializable {
    private String tagName;
    private int weight = 1;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
