/*
 * Starts a coin-flip countdown when the envelope image is tapped and runs each flip, keeping the
 * count in the view's tag. CoinAnimationListener calls flipCoin again after each flip. When
 * flipCoin reads zero it dismisses the dialog and calls onConfirm.
 */
package com.pelrirex.mansinthe.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.pelrirex.mansinthe.R;

/**
 * 打开红包的点击事件处理
 */
class EnvelopeOpenListener implements View.OnClickListener {
    final DialogFactory dialogFactory;
    final Dialog dialog;
    final DialogFactory.WarnCallback callback;

    EnvelopeOpenListener(DialogFactory dialogFactory, Dialog dialog, DialogFactory.WarnCallback callback) {
        this.dialogFactory = dialogFactory;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(final View view) {
        // Removes the click listener first, so later taps cannot start a second, overlapping
        // countdown on the same view.
        view.setOnClickListener(null);
        ((ImageView)view).setImageResource(R.drawable.coin);
        flipCoin((ImageView) view);
    }

    final void flipCoin(final ImageView view) {
        // The tag must hold an integer: a missing tag throws NullPointerException and a non-number
        // throws NumberFormatException.
        int remaining = Integer.parseInt(view.getTag().toString());

        if (remaining <= 0) {
            dialog.dismiss();
            callback.onConfirm();
        } else {
            view.setTag(remaining-1);

            float centerX = view.getWidth() / 2.0f;
            float centerY = view.getHeight() / 2.0f;

            FlipAnimation animation;
            // Even counts pass true and odd ones false, so the flag alternates on each flip; every
            // flip pivots on the view's center and passes 200.
            if (remaining % 2 == 0) {
                animation = new FlipAnimation(centerX, centerY, 200, true);
            } else {
                animation = new FlipAnimation(centerX, centerY, 200, false);
            }

            if (animation != null) {
                animation.setOnProgressListener(new CoinAnimationListener(this, remaining, view));
                animation.setFillAfter(true);
                view.startAnimation(animation);
            }
        }
    }
}
