// Stand-in for the vendor core library's StorageUtils: deleteCacheDir removes a cache folder (path relative to
// the external storage root, where DownloadManager puts it, and its fallback under the app's cache dir).
package com.vendor.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    public static boolean deleteCacheDir(Context context, String cacheDir) {
        boolean deleted = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleted = delete(new File(Environment.getExternalStorageDirectory(), cacheDir));
        }
        return delete(new File(context.getCacheDir(), cacheDir)) || deleted;
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
