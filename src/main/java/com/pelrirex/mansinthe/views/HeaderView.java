/*
 * Header row for a list whose small spinner is hidden from construction. showLoading fades it in
 * over 300ms with a nineoldandroids animator. The listener is attached to that animator, so its
 * end callback fires when the fade completes. hideLoading hides the spinner at once, without
 * animating.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.pelrirex.mansinthe.utils.AppUtils;

/**
 * List header that shows a spinner while older rows load. showLoading fades the spinner in and
 * tells the listener when the fade ends, which is when the caller starts loading.
 */
public class HeaderView extends LinearLayout {

    private ProgressBar progressBar;

    public HeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = AppUtils.dpToPx(context, 8);
        // The 8dp padding stays on every side even while the spinner is gone, so the header still
        // takes some height.
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        hideLoading();
    }

    public void showLoading(Animator.AnimatorListener listener) {
        progressBar.setVisibility(View.VISIBLE);
        // Starts from alpha 0 on every call, so each showLoading replays the full fade even if the
        // spinner was already visible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(progressBar, "alpha", 0f, 1f);
        animator.setDuration(300);
        // With a null listener the fade still runs, but nothing is told when it ends.
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }
}
