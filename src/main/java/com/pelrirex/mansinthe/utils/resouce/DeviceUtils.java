/*
 * Keeps one random id per installation. init loads it from private preferences, or creates and
 * stores a new one, and getUuid returns the cached copy. getUuid returns null until init has run.
 */
package com.pelrirex.mansinthe.utils.resouce;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id sent with every request: made once, then kept in SharedPreferences across starts.
 */
public class DeviceUtils {
    private static final String PREFS = "device";
    private static final String KEY_UUID = "uuid";
    private static String uuid;

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before init returns.
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
    }

    public static String getUuid() {
        return uuid;
    }
}
