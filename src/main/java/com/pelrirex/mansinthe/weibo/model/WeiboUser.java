/*
 * Holds the profile fields of a users/show reply; parse builds one from the reply's JSON text.
 */
package com.pelrirex.mansinthe.weibo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Weibo user as answered by users/show.
 */
public class WeiboUser {
    public String id;
    public String name;
    /** "m", "f" or "n" */
    public String gender;
    public String language;
    public String avatarUrl;

    public static WeiboUser parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            WeiboUser user = new WeiboUser();
            // Each field prefers the first key, falls back to the second and then to "", so a
            // missing key never leaves a field null.
            user.id = object.optString("idstr", object.optString("id", ""));
            user.name = object.optString("screen_name", object.optString("name", ""));
            user.gender = object.optString("gender", "");
            user.language = object.optString("lang", "");
            user.avatarUrl = object.optString("avatar_large", object.optString("profile_image_url", ""));
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
