/*
 * Shows short user messages in two ways: Crouton bars drawn inside a given ViewGroup, and centred
 * Android toasts. Both Crouton methods build a 3000 ms style, cancel every Crouton already shown
 * or queued, and then show the new bar, so only the latest message is visible.
 */
package com.pelrirex.mansinthe.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

public class ToastUtil {

    private static void log(String msg) {
    }

    /**
     * Shows a red bar for 3000 ms inside contentLayout. The call to Crouton.cancelAllCroutons() comes before
     * the new bar is shown.
     */
    public static void showErrorSnackbar(Activity activity, String msg, ViewGroup contentLayout) {
        log("showToastError");
        de.keyboardsurfer.android.widget.crouton.Style.Builder config = new de.keyboardsurfer.android.widget.crouton.Style.Builder();
        config.setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(1000*3).build());
        config.setBackgroundColorValue(0xFFFF4444);
        de.keyboardsurfer.android.widget.crouton.Style style = config.build();
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, msg, style, contentLayout).show();
    }

    /**
     * Same as showErrorSnackbar except for the background colour value.
     */
    public static void showSnackbar(Activity activity, String msg, ViewGroup contentLayout) {
        de.keyboardsurfer.android.widget.crouton.Style.Builder config = new de.keyboardsurfer.android.widget.crouton.Style.Builder();
        config.setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(1000*3).build());
        config.setBackgroundColorValue(0xFF99CC00);
        de.keyboardsurfer.android.widget.crouton.Style style = config.build();
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, msg, style, contentLayout).show();
    }

    /**
     * Resolves the string resource ID through the activity's resources, then calls the String
     * version.
     */
    public static void showErrorSnackbar(Activity activity, int msg, ViewGroup contentLayout) {
        showErrorSnackbar(activity, activity.getResources().getString(msg), contentLayout);
    }

    public static void showToast(Context context, int message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Centre gravity with zero offsets replaces the toast's default placement.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Same as the resource ID overload, but for literal text.
     */
    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
