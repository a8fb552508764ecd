/*
 * Panel whose setup hides it, stores the dismiss listener and makes a tap anywhere on it call
 * hidePop. showPop only makes it visible, and hidePop tells the listener only on an actual change
 * from visible to hidden.
 */
package com.pelrirex.mansinthe.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Panel laid over the screen (the air-ticket price details). It starts hidden; a tap on it, or
 * hidePop, hides it again and tells the dismiss listener.
 */
public class SimplePopView extends LinearLayout {

    private PopDismissListener listener;

    public SimplePopView(Context context) {
        super(context);
    }

    public SimplePopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before use: until then the view keeps the visibility it was laid out with,
     * and taps on it do nothing.
     */
    public void setup(Activity activity, PopDismissListener listener) {
        this.listener = listener;
        setVisibility(View.GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePop();
            }
        });
    }

    public void showPop() {
        setVisibility(View.VISIBLE);
    }

    public void hidePop() {
        if (getVisibility() != View.VISIBLE) {
            // The early return means repeated hides, such as a tap after hidePop, send onDismiss
            // at most once per showing.
            return;
        }
        setVisibility(View.GONE);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public interface PopDismissListener {
        void onDismiss();
    }
}
