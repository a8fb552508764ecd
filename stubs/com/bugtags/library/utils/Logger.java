// Stand-in for the Bugtags SDK's Logger: debug lines tagged with the caller (a String tag or the caller's class name).
package com.bugtags.library.utils;

import android.util.Log;

public class Logger {

    public static void debug(Object tag, String message) {
        Log.d(tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), message);
    }
}
