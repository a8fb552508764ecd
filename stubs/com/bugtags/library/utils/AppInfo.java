// Stand-in for the Bugtags SDK's AppInfo: app and device facts sent with a report, refreshed on update.
package com.bugtags.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

public class AppInfo {

    public static String packageName;
    public static String versionName;
    public static int versionCode;
    public static String device;
    public static String osVersion;
    public static int screenWidth;
    public static int screenHeight;

    public static void update(Context context) {
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        device = Build.MANUFACTURER + " " + Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
