/*
 * Dialog in the TBDialog style that can close itself when a touch is released outside its window's
 * decor view. All other touch handling passes through unchanged.
 */
package com.pelrirex.mansinthe.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import com.pelrirex.mansinthe.R;

public class ADDialog extends Dialog {
	protected boolean touchEnabled = true;
	protected boolean dismissOnOutsideTouch = false;

	public ADDialog(Context context) {
		super(context, R.style.TBDialog);
	}

	public void setDismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
		this.dismissOnOutsideTouch = dismissOnOutsideTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the release of a touch is checked, and only when the flag is set. With the default
		// of false, every touch goes straight to the normal dispatch.
		if (event.getAction() == MotionEvent.ACTION_UP && dismissOnOutsideTouch) {
			float x = event.getX();
			float y = event.getY();

			int decorViewLeft = getWindow().getDecorView().getLeft();
			int decorViewRight = getWindow().getDecorView().getRight();
			int decorViewTop = getWindow().getDecorView().getTop();
			int decorViewBottom = getWindow().getDecorView().getBottom();

			// The bounds are strict, so a release exactly on an edge also counts as outside. The
			// event is still dispatched after dismiss.
			if (!(x < decorViewRight && x > decorViewLeft && y > decorViewTop && y < decorViewBottom)) {
				dismiss();
			}
			return super.dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
}
