/*
 * Makes a TextView report a touch as handled only when it lands on a ClickableSpan, so touches
 * elsewhere pass on to parent views. onTouchEvent clears consumed and then runs TextView's normal
 * handling, which calls the installed movement method. ClickSpanMovementMethod sets consumed when
 * the touch hits a link. If the text uses a different movement method, consumed stays false and
 * every touch is reported unhandled.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView
 * 只有点中链接时才消费触摸事件
 * 
 */

public class TextViewFixTouchConsume extends TextView {
	/**
	 * Written by ClickSpanMovementMethod during super.onTouchEvent and read right after it, so it
	 * only describes the current event.
	 */
	boolean consumed;
	
	/**
	 * 为true时，onTouchEvent只在点中链接时返回true
	 */
	boolean fixTouchConsume = true;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean hasFocusable() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 默认不消化
		consumed = false;
		boolean result = super.onTouchEvent(event);

		// With the fix turned off, TextView's own result is returned.
		return fixTouchConsume ? consumed : result;
	}

	/**
	 * 处理ClickableSpan点击，点在链接之外时清除选中状态
	 * 
	 */
	public static class ClickSpanMovementMethod extends LinkMovementMethod {
		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			int action = event.getAction();
			boolean result = false;

			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts view coordinates to text layout coordinates; for example, a touch at
				// x=50 with 10 px left padding and no scroll gives x=40.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// A zero-width range returns every clickable span covering that character, and
				// only the first one is used.
				ClickableSpan[] links = buffer.getSpans(off, off,
						ClickableSpan.class);

				if (links.length != 0) {

					if (action == MotionEvent.ACTION_UP) {
						links[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						// On press, the span's range is selected so the link under the finger is
						// highlighted.
						Selection.setSelection(buffer,
								buffer.getSpanStart(links[0]),
								buffer.getSpanEnd(links[0]));
					}

					if (widget instanceof TextViewFixTouchConsume) {
						((TextViewFixTouchConsume) widget).consumed = true;
					}
					
					result = true;
				} else {
					// Outside links the highlight is cleared and Touch still scrolls, but false is
					// returned so the view does not count the touch as handled.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					result = false;
				}
			} else {
				// Any other action, such as a move or cancel, is only passed to Touch for
				// scrolling.
				result = Touch.onTouchEvent(widget, buffer, event);
			}

			return result;
		}

	}

}
