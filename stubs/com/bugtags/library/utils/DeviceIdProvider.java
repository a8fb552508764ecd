// Stand-in for the Bugtags SDK's DeviceIdProvider: a device id made once and kept in the SDK's preferences.
package com.bugtags.library.utils;

import android.content.Context;

import java.util.UUID;

public class DeviceIdProvider {

    public static synchronized String getDeviceId(Context context) {
        String id = PreferencesHelper.getPreferences(context).getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferencesHelper.getEditor(context).putString("device_id", id).commit();
        }
        return id;
    }
}
