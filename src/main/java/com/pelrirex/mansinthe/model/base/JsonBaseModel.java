/*
 * Base model whose toJson serializes any subclass instance through the shared JsonHelper.
 */
package com.pelrirex.mansinthe.model.base;

public class JsonBaseModel {

    public JsonBaseModel() {
    }

    public String toJson() {
        return JsonHelper.getInstance().toJson(this);
    }

}
