package com.pelrirex.mansinthe.utils;

import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class ScrollUtils {
    public static boolean isListAtTop(AbsListView view) {
        return view == null || view.getChildCount() <= 0 || view.getChildAt(0).getTop() >= 0;
    }

    public static boolean isScrollViewAtTop(ScrollView view) {
        return view == null || view.getScrollY() <= 0;
    }

    public static boolean isWebViewAtTop(WebView view) {
        return view == null || view.getScrollY() <= 0;
    }
}
