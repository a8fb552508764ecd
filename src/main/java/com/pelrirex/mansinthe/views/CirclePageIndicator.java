/*
 * Draws one dot per page of the attached pager's adapter, filled for currentItem and outlined for
 * the rest, centred horizontally. setViewPager makes this view the pager's page-change listener.
 * The pager's callbacks update currentItem and are passed on to the listener set through
 * setOnPageChangeListener. With no pager or no adapter the count is zero and nothing is drawn. The
 * width is measured from the page count, so a changed count needs a new layout pass to resize the
 * view.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pelrirex.mansinthe.utils.AppUtils;

/**
 * Row of dots, one per page of a ViewPager, with the current page's dot filled. It follows the
 * pager and passes page changes on to its own listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentItem;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels. Each dot takes a slot four radii wide, which leaves two radii between
     * neighbouring dots.
     */
    private final float radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = AppUtils.dpToPx(context, 3);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Pager callbacks now arrive here; other code hears them through this view's own
        // setOnPageChangeListener.
        viewPager.setOnPageChangeListener(this);
        currentItem = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves the pager too when one is attached; without a pager only the filled dot changes.
     */
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        currentItem = item;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a settled selection moves the filled dot; scroll callbacks are passed on without
        // redrawing.
        currentItem = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Example: 5 pages at radius 6 px ask for 120 px plus padding in width and 24 px plus
        // padding in height. resolveSize then fits that to the parent's constraints.
        int width = (int) (count * radius * 4 + getPaddingLeft() + getPaddingRight());
        int height = (int) (radius * 4 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float spacing = radius * 4;
        // Centres the row. With width 200 and 5 slots of 24 px, the row spans 40 to 160, so the
        // first dot's centre is at 52.
        float startX = (getWidth() - count * spacing) / 2f + spacing / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, i == currentItem ? fillPaint : strokePaint);
        }
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }
}
