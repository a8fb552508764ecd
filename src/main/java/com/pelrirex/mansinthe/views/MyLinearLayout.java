/*
 * Reports keyboard state from onSizeChanged. When its height changes by at least a quarter while
 * its width stays the same, it tells the listener set through setOnkbdStateListener whether the
 * view shrank (keyboard shown) or grew (hidden).
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root LinearLayout that reports the soft keyboard showing or hiding, judged from its own height
 * change when the window resizes for the keyboard.
 */
public class MyLinearLayout extends LinearLayout {

    /**
     * Negative codes passed to onKeyboardStateChanged: shrinking sends SHOW, growing sends HIDE.
     */
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    private KeyboardStateListener listener;

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change of more than a quarter of the height with the same width is the keyboard;
        // the first layout (oldh 0) is not.
        if (listener == null || oldh == 0 || w != oldw || Math.abs(h - oldh) < oldh / 4) {
            return;
        }
        listener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
    }

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }
}
