/*
 * Binds a pull-to-refresh header layout to its stages. onViewCreated finds the views once, and
 * then each library callback calls showState with that stage's text and spinner state. Both views
 * are optional; a missing one is skipped.
 */
package com.pelrirex.mansinthe.refresh;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import uk.co.senab.actionbarpulltorefresh.library.HeaderTransformer;

/**
 * Header transformer of the pull-to-refresh lists: the header layout's first TextView tells the
 * stage of the pull and its first ProgressBar spins while refreshing.
 */
public class RefreshHeaderFactory extends HeaderTransformer {

    private TextView stateText;
    private ProgressBar progressBar;

    @Override
    public void onViewCreated(Activity activity, View headerView) {
        // Cleared first so a new header never keeps views found in an earlier one.
        stateText = null;
        progressBar = null;
        findViews(headerView);
        // Starts the header in its idle state, showing the pull text and hiding the spinner before
        // any pull.
        onReset();
    }

    private void findViews(View view) {
        // The search is depth-first, so the first TextView and the first ProgressBar in layout
        // order win; the null checks skip any later ones.
        if (view instanceof TextView && stateText == null) {
            stateText = (TextView) view;
        } else if (view instanceof ProgressBar && progressBar == null) {
            progressBar = (ProgressBar) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findViews(group.getChildAt(i));
            }
        }
    }

    private void showState(String text, boolean refreshing) {
        if (stateText != null) {
            stateText.setText(text);
        }
        if (progressBar != null) {
            // GONE rather than INVISIBLE, so the spinner takes no layout space while idle.
            progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onReset() {
        showState("下拉刷新", false);
    }

    @Override
    public void onPulled(float percentagePulled) {
        // Past a full pull, onReleaseToRefresh sets the text instead; this branch restores the
        // pull text when the pull falls back below full.
        if (percentagePulled < 1f) {
            showState("下拉刷新", false);
        }
    }

    @Override
    public void onReleaseToRefresh() {
        showState("松开刷新", false);
    }

    @Override
    public void onRefreshStarted() {
        showState("正在刷新...", true);
    }
}
