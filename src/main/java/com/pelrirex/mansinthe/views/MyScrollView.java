/*
 * Extends ScrollView to report when a fling or drag has settled. After the finger lifts, a
 * Runnable samples getScrollY every 100 ms. It reports onScrolling while the value changes and
 * onScrollStopped once two samples match. Every raw position change is also forwarded through
 * onScrollPositionChanged.
 */
package com.pelrirex.mansinthe.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	/**
	 * The scroll offset from the previous sample, compared with the current one to decide whether
	 * movement has stopped.
	 */
	private int lastScrollY;
	private Runnable scrollChecker;
	private MyScrollView.OnScrollListener scrollListener;

	public interface OnScrollListener {
		void onScrollStopped();

		void onScrolling();

		void onScrollPositionChanged(int l, int t, int oldl, int oldt);
	}

	public MyScrollView(Context context) {
		super(context);
		init();
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		// Polls the scroll position after the finger is lifted until it stops changing
		scrollChecker = new Runnable() {
			@Override
			public void run() {
				int y = getScrollY();
				// If nothing moved in the 100 ms after release, onScrollStopped fires without any
				// onScrolling call before it.
				if (lastScrollY == y) {
					if (scrollListener != null) {
						scrollListener.onScrollStopped();
					}
				} else {
					if (scrollListener != null) {
						scrollListener.onScrolling();
					}
					lastScrollY = getScrollY();
					// Polling continues only while the offset keeps changing, and ends on the
					// first unchanged sample.
					postDelayed(scrollChecker, 100);
				}
			}
		};

		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP starts polling, so a drag in progress produces no stop or
				// scrolling callbacks.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastScrollY = getScrollY();
					postDelayed(scrollChecker, 100);
				}
				// Returning false leaves the event unconsumed, so ScrollView still handles the
				// touch and scrolls.
				return false;
			}
		});
	}

	public void setOnScrollListener(MyScrollView.OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollListener != null) {
			// Runs on every position change, including changes made by code rather than by touch.
			scrollListener.onScrollPositionChanged(l, t, oldl, oldt);
		}

	}
}
