/*
 * Lazily builds one shared Gson wrapper: getInstance creates it on the first call and returns that
 * same object on every later call.
 */
package com.pelrirex.mansinthe.model.base;

import com.google.gson.Gson;

public class JsonHelper {

    private static JsonHelper instance = null;
    private Gson gson;

    public static JsonHelper getInstance(){
        if(instance == null){
            instance = new JsonHelper();
        }
        return instance;
    }

    private JsonHelper() {
        gson = new Gson();

    }

    public String toJson(Object o){
        return gson.toJson(o);
    }




}
