/*
 * Passes the Mansinthe/app/download path, where UpdateChecker saves the APK, to
 * StorageUtils.deleteCacheDir.
 */
package com.pelrirex.mansinthe.utils;

import android.content.Context;

public class DownloadDirUtils {
	public static void clearDownloadDir(Context ctx) {
		com.vendor.core.utils.StorageUtils.deleteCacheDir(ctx, "Mansinthe/app/download");
	}
}
