/*
 * Footer row of a list that starts in the loading state. The three show methods all go through
 * setState, which sets the spinner's visibility and always makes the text visible with the new
 * words. hideLoading hides both children, and any later show call brings the text back, so the
 * states can be switched in any order. show and hide are plain aliases of showLoading and
 * hideLoading.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrirex.mansinthe.utils.AppUtils;

/**
 * "Load more" footer of a list: a small spinner and a line of text, switched between loading,
 * load more and no more.
 */
public class FooterView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView textView;

    public FooterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = AppUtils.dpToPx(context, 12);
        setPadding(padding, padding, padding, padding);
        // AbsListView params because the footer is added as a row of a list: full width, height of
        // its content.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        // Left padding only, as a gap between the spinner and the text.
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);
        // A new footer therefore shows the spinner and the loading text until told otherwise.
        showLoading();
    }

    public void showLoading() {
        setState(true, "正在加载...");
    }

    public void showLoadMore() {
        setState(false, "上拉加载更多");
    }

    public void showNoMore() {
        setState(false, "没有更多了");
    }

    /**
     * Stops the spinner and clears the text; the footer stays in the list as an empty row.
     */
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
    }

    public void show() {
        showLoading();
    }

    public void hide() {
        hideLoading();
    }

    private void setState(boolean loading, String text) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Needed because hideLoading hides the text; without this line, a state set after hiding
        // would stay invisible.
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }
}
