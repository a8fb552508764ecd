/*
 * Touch listener that reports every event as handled, so a root view using it swallows touches
 * instead of passing them beneath.
 */
package com.bugtags.library.base;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {

    final BaseFragment fragment;

    ConsumeTouchListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
