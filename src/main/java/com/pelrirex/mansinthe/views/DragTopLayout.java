/*
 * Keeps a clamped shift between scroll reports. setScrollOffset clamps the value to [0, maxShift]
 * and requests a layout only when it changes. onLayout places the top view shift pixels above the
 * top padding, with the content directly under it. onMeasure gives the content the layout's height
 * less the collapse offset, so at full shift the content fills the space below the strip still
 * showing. With fewer than two children the plain FrameLayout behaviour applies.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two children: a top view (child 0) above a content view (child 1). The top view slides up out
 * of sight as the content reports its scroll offset (setScrollOffset), down to the collapse
 * offset. Only the reported offsets move it: dragging the top view is not offered, and the one
 * caller turns it off (setDragEnabled(false)).
 */
public class DragTopLayout extends FrameLayout {

    private int collapseOffset;
    /**
     * Pixels the top view is moved up, always kept within 0..maxShift.
     */
    private int shift;

    public DragTopLayout(Context context) {
        super(context);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragTopLayout setDragEnabled(boolean dragEnabled) {
        return this;
    }

    /**
     * Height of the top view left showing when collapsed; zero or less hides it fully.
     */
    public DragTopLayout setCollapseOffset(int collapseOffset) {
        this.collapseOffset = collapseOffset;
        requestLayout();
        return this;
    }

    /**
     * Kept for the caller's chain; collapsing already follows the content's scroll offset.
     */
    public DragTopLayout setAutoCollapse(boolean autoCollapse) {
        return this;
    }

    /**
     * How far the content has scrolled from its top; the top view moves up by as much.
     */
    public void setScrollOffset(int scrollOffset) {
        setShift(scrollOffset);
    }

    /**
     * Example: a top view 300 px tall with a collapse offset of 80 can move up by 220 px, leaving
     * 80 px showing. With fewer than two children there is nothing to move.
     */
    private int maxShift() {
        return getChildCount() < 2 ? 0 : Math.max(0, getChildAt(0).getMeasuredHeight() - Math.max(0, collapseOffset));
    }

    private void setShift(int value) {
        // Negative offsets, such as overscroll, stop at 0, and large ones stop at maxShift. An
        // unchanged value skips the layout request.
        int clamped = Math.max(0, Math.min(maxShift(), value));
        if (clamped != shift) {
            shift = clamped;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 2) {
            return;
        }
        // The content fills what is left below the collapsed top view.
        View content = getChildAt(1);
        // The content's height ignores the shift, so scrolling changes only positions and never
        // triggers a re-measure of the content.
        int height = getMeasuredHeight() - Math.max(0, collapseOffset);
        content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() < 2) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // Clamped again here, because the top view's height or the collapse offset may have
        // changed since the shift was set.
        shift = Math.max(0, Math.min(maxShift(), shift));
        View topView = getChildAt(0);
        View content = getChildAt(1);
        int l = getPaddingLeft();
        int y = getPaddingTop() - shift;
        topView.layout(l, y, l + topView.getMeasuredWidth(), y + topView.getMeasuredHeight());
        y += topView.getMeasuredHeight();
        // The content starts right under the top view, so it moves up by the same shift.
        content.layout(l, y, l + content.getMeasuredWidth(), y + content.getMeasuredHeight());
    }
}
