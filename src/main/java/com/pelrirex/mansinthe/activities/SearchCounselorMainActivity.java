/*
 * Screen whose only behavior is finishing with a slide-out animation when the back key goes down,
 * consuming that key event.
 */
package com.pelrirex.mansinthe.activities;

import android.view.KeyEvent;

import com.pelrirex.mansinthe.utils.AppUtils;

public class SearchCounselorMainActivity extends BaseActivity {
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AppUtils.finishSlideOut(SearchCounselorMainActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
