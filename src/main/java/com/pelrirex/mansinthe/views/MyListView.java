/*
 * ListView that ignores the height its parent offers and measures itself with an AT_MOST spec so
 * large that it takes the total height of all its rows, instead of scrolling within a fixed
 * height.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures all of its rows, for use inside a ScrollView (same idea as MyGridView).
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size clear of the two mode bits of MeasureSpec.
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The incoming heightMeasureSpec is discarded, so even an exact height from the parent has
        // no effect.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
