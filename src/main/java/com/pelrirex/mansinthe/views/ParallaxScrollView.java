/*
 * A ScrollView that reports each scroll change and also detects when a fling stops. When the
 * finger lifts, it records the scroll Y and checks again 100 ms later. If the position moved, it
 * reports scrolling started, records the new Y and checks again. If it did not move, it reports
 * scrolling stopped and the checks end. So onScrollingStarted can fire many times during one
 * fling.
 */
package com.pelrirex.mansinthe.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * This scrollView detect whether it is scrolling
 * 
 */
public class ParallaxScrollView extends ScrollView {
	private Runnable scrollCheckRunnable;

	/**
	 * The scroll Y at the previous check, compared with the current value to tell whether the view
	 * is still moving.
	 */
	private int lastScrollY;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupListeners();
	}

	public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupListeners();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setupListeners() {
		scrollCheckRunnable = new Runnable() {
			@Override
			public void run() {
				int currentScrollY = getScrollY();
				// For example, a fling at 400 on lift and at 460 after 100 ms counts as moving.
				// Once two checks both read 460, it counts as stopped.
				if (lastScrollY == currentScrollY) {
					if (scrollListener != null) {
						scrollListener.onScrollStopped();
					}
				} else {
					if (scrollListener != null) {
						scrollListener.onScrollingStarted();
					}
					lastScrollY = getScrollY();
					// The runnable reposts itself for as long as the position keeps changing.
					postDelayed(scrollCheckRunnable, 100);
				}
			}
		};
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Only lifting the finger starts the checks, because a drag in progress is
					// still under the user's control.
					lastScrollY = getScrollY();
					postDelayed(scrollCheckRunnable, 100);
					break;
				default:
					break;
				}
				// Returning false leaves the event to the ScrollView, so normal scrolling is not
				// affected.
				return false;
			}
		});
	}

	private OnScrollListener scrollListener;

	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// Forwarded on every change, including changes during the polling above.
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public interface OnScrollListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);

		public void onScrollingStarted();

		public void onScrollStopped();
	}
}
