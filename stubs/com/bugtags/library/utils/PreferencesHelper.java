// Stand-in for the Bugtags SDK's PreferencesHelper: the SDK's own shared preferences.
package com.bugtags.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.bugtags.library", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }
}
