/*
 * Turns each progress report of a coin flip into the next step. Once a flip with flips left
 * reaches full progress, it asks EnvelopeOpenListener for the next flip. With a zero count, it
 * closes the dialog and confirms.
 */
package com.pelrirex.mansinthe.utils;

import android.widget.ImageView;

/**
 * 硬币翻转过程监听
 */
class CoinAnimationListener implements FlipAnimation.OnProgressListener {
    final EnvelopeOpenListener envelopeOpenListener;
    final int remaining;
    final ImageView view;

    CoinAnimationListener(EnvelopeOpenListener envelopeOpenListener,
                          int remaining, ImageView view){
        this.envelopeOpenListener = envelopeOpenListener;
        this.remaining = remaining;
        this.view = view;
    }

    @Override
    public void onProgress(float progress) {
        // remaining is the count before flipCoin lowered the tag, so flipCoin reads the
        // already-lowered tag on its next call.
        if (remaining > 0 && progress >= 1f) {
            envelopeOpenListener.flipCoin(view);
        } else if (remaining == 0){
            envelopeOpenListener.dialog.dismiss();
            envelopeOpenListener.callback.onConfirm();
        }
    }
}
