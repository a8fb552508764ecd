/*
 * Measures vertical scroll offsets, treating a null view as offset 0.
 */
package com.pelrirex.mansinthe.utils;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * How far a list, scroll view or web view has scrolled from its top, in pixels (0 at the top).
 */
public class ScrollUtils {
    public static int getScrollOffset(AbsListView view) {
        // A null list, or one with no children laid out, reports 0.
        if (view == null || view.getChildCount() <= 0) {
            return 0;
        }
        View first = view.getChildAt(0);
        // The formula assumes every row is as tall as the first visible one. For example, first
        // position 3, row height 100 and top -40 give 3*100 - (-40) = 340.
        return view.getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    public static int getScrollOffset(ScrollView view) {
        return view == null ? 0 : view.getScrollY();
    }

    public static int getScrollOffset(WebView view) {
        return view == null ? 0 : view.getScrollY();
    }
}
