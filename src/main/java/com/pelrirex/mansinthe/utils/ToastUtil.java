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
     * Shows a red bar for 3000 ms inside contentLayout. The call to a.b.a.a.a.b_2.a() comes before
     * the new bar is shown.
     */
    public static void showErrorSnackbar(Activity activity, String msg, ViewGroup contentLayout) {
        log("showToastError");
        a.b.a.a.a.f.a_2 config = new a.b.a.a.a.f.a_2();
        config.a(new a.b.a.a.a.a_2.a_3().a(1000*3).a());
        config.a(0xFFFF4444);
        a.b.a.a.a.f style = config.a();
        a.b.a.a.a.b_2.a();
        a.b.a.a.a.b_2.a(activity, msg, style, contentLayout).b();
    }

    public static void showSnackbar(Activity activity, String msg, ViewGroup contentLayout) {
        a.b.a.a.a.f.a_2 config = new a.b.a.a.a.f.a_2();
        config.a(new a.b.a.a.a.a_2.a_3().a(1000*3).a());
        // Same as the error bar, but with a green colour.
        config.a(0xFF99CC00);
        a.b.a.a.a.f style = config.a();
        a.b.a.a.a.b_2.a();
        a.b.a.a.a.b_2.a(activity, msg, style, contentLayout).b();
    }

    public static void showErrorSnackbar(Activity activity, int msg, ViewGroup contentLayout) {
        showErrorSnackbar(activity, activity.getResources().getString(msg), contentLayout);
    }

    public static void showToast(Context context, int message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Centered on screen rather than at the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
