/*
 * Picker wheel that draws the adapter's items around currentItem and moves them with touch. Drags
 * and flings both end in moveBy, which adds to a pixel offset. Each time the offset passes half an
 * item height, moveBy steps currentItem through setCurrentItem, where the index is wrapped or
 * clamped and the change is sent to the listeners. A fling runs on a Scroller that computeScroll
 * reads while drawing, passing moveBy the change since lastFlingY. When a touch ends without a
 * fling, or a fling finishes, offset returns to 0 so the current item sits in the middle row.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.pelrirex.mansinthe.d.OnWheelChangedListener;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of adapter items with the current item in the middle row, followed by the label.
 * Dragging or flinging moves the current item; each change is told to the changing listeners.
 */
public class WheelView extends View {

    /**
     * With 40dp items, the default height is 5 * 40dp plus padding.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label;
    /**
     * Called synchronously from setCurrentItem, in the order they were added, for every change of
     * currentItem, whether from code or from gestures.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    /**
     * Pixel shift of the drawn rows from rest. moveBy keeps it within half an item height; a
     * negative value moves the rows up.
     */
    private float offset;
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * The last Scroller y seen, so each frame passes only the new distance to moveBy.
     */
    private int lastFlingY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(AppUtils.spToPx(context, 18));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = AppUtils.dpToPx(context, 40);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling; returning true makes the detector deliver the
                // rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current one, so a downward drag gives a
                // positive offset and brings earlier items in.
                moveBy(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastFlingY = 0;
                // Starts at 0 with vertical speed only. The bounds are so wide that they never
                // stop the fling, leaving the list ends to moveBy.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                // Redrawing is what calls computeScroll and so starts the fling frames.
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A shorter list (fewer days in the month) keeps the current item inside it.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            setCurrentItem(adapter.getItemsCount() - 1);
        }
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (cyclic) {
            // Wraps negative values too: with 12 items, -1 becomes 11 and 13 becomes 1.
            index = ((index % count) + count) % count;
        } else {
            // Non-cyclic indexes stop at the ends, so 15 with 12 items becomes 11.
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Listeners hear only real changes, with the old and the new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void moveBy(float dy) {
        offset += dy;
        // Example with itemHeight 80px: a drag of -100 from 0 passes -40, so the next item becomes
        // current and offset becomes -20. The loop repeats for larger jumps, such as a fast fling
        // frame.
        while (offset < -itemHeight / 2f) {
            // At the last item of a non-cyclic list the offset is dropped, so the wheel can't be
            // pulled past its end.
            if (!cyclic && currentItem >= adapter.getItemsCount() - 1) {
                offset = 0;
                break;
            }
            setCurrentItem(currentItem + 1);
            offset += itemHeight;
        }
        while (offset > itemHeight / 2f) {
            if (!cyclic && currentItem <= 0) {
                offset = 0;
                break;
            }
            setCurrentItem(currentItem - 1);
            offset -= itemHeight;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there are no items leaves touches to the parent, and it also keeps
        // gestures from reaching moveBy with no adapter.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A fling started by this UP has already begun inside the detector, so the Scroller isn't
        // finished and offset is left to computeScroll. Otherwise the rows snap back to rest at
        // once.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            offset = 0;
            invalidate();
        }
        return handled;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            moveBy(y - lastFlingY);
            lastFlingY = y;
            // At the end of a fling the partial offset is dropped, centring the current item.
            if (scroller.isFinished()) {
                offset = 0;
            }
            // Keeps frames coming, each one calling computeScroll again, until the Scroller
            // finishes.
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // 80dp is the preferred width when the parent leaves it open.
        int width = resolveSize(AppUtils.dpToPx(getContext(), 80), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Half of descent + ascent; subtracting it from y centres each line of text vertically on
        // its row position.
        float textOffset = (paint.descent() + paint.ascent()) / 2f;
        // Runs from -3 to 3: one row beyond each edge of the five, so a row can slide in while
        // offset is non-zero.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (i == 0 && label != null) {
                text = text + label;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(text, centerX, centerY + i * itemHeight + offset - textOffset, paint);
        }
        paint.setColor(Color.LTGRAY);
        // The two lines frame the middle row, half an item height above and below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }
}
