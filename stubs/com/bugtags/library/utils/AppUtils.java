// Stand-in for the Bugtags SDK's AppUtils: the host application and the SDK's storage folder.
package com.bugtags.library.utils;

import android.app.Application;

import java.io.File;

public class AppUtils {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static File getStorageDir() {
        return new File(application.getFilesDir(), "bugtags");
    }
}
