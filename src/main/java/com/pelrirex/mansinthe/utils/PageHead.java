/*
 * Wires a shared page header into an activity: back button, title, subtitle, right icon and cancel
 * text. The constructor looks the views up by ID, so the activity's content view must already
 * contain them. If the back, right or cancel view is missing, setting its click listener throws.
 * The right icon and the cancel text both report to the same onTopRightClick callback, and the
 * back button finishes the activity through AppUtils.finishSlideOut.
 */
package com.pelrirex.mansinthe.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;

public class PageHead implements View.OnClickListener {
    /**
     * Called when either the right icon or the cancel text is tapped.
     */
    public interface PageHeadListener {
        void onTopRightClick();
    }

    private ImageView backButton = null;
    private Activity activity = null;
    private TextView titleView = null;
    private TextView subTitleView = null;
    private ImageView rightButton = null;
    private TextView cancelView = null;
    private PageHeadListener listener = null;

    public PageHead(Activity activity, PageHeadListener listener) {
        AppUtils.logMessage("PageHead", "the head of page is created.");
        this.activity = activity;
        this.listener = listener;
        this.backButton = (ImageView)activity.findViewById(R.id.ivBack);
        this.backButton.setOnClickListener(this);
        this.titleView = (TextView)activity.findViewById(R.id.tvTitle);
        this.subTitleView = (TextView)activity.findViewById(R.id.tvSubTitle);
        this.rightButton = (ImageView)activity.findViewById(R.id.ivTitleRight);
        this.rightButton.setOnClickListener(this);
        this.cancelView = (TextView)activity.findViewById(R.id.tvCancel);
        this.cancelView.setOnClickListener(this);
    }

    /**
     * An empty or null title keeps the current text and only logs.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.titleView.setText(title);
        } else {
            AppUtils.logMessage("PageHead", "the value is empty!");
        }
    }

    public void setTitle(int title) {
        this.titleView.setText(title);
    }

    /**
     * An empty subtitle hides the view, and a non-empty one makes it visible again.
     */
    public void setSubTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.subTitleView.setVisibility(View.VISIBLE);
            this.subTitleView.setText(title);
        } else {
            this.subTitleView.setVisibility(View.GONE);
            AppUtils.logMessage("PageHead", "the value is empty!");
        }
    }

    @Override
    public void onClick(View view) {
        // The right icon and the cancel text share one branch, so the listener cannot tell which
        // one was tapped.
        switch (view.getId()) {
            case R.id.ivTitleRight:  //title 的右侧点击
            case R.id.tvCancel:
                AppUtils.logMessage("PageHead", "the TopRightCorner is clicked.");
                if (this.listener != null) {
                    this.listener.onTopRightClick();
                }
                break;
            case R.id.ivBack:   //页面的回退按钮
                AppUtils.logMessage("PageHead", "the back of button is clicked.");
                if (this.activity != null) {
                    AppUtils.finishSlideOut(this.activity);
                }
                break;
        }
    }

    /**
     * Makes the icon visible; nothing in this class hides it again, and the same holds for the
     * cancel text.
     */
    public void setRightIcon(int resId) {
        this.rightButton.setVisibility(View.VISIBLE);
        this.rightButton.setImageResource(resId);
    }

    public void setCancelText(int resId) {
        this.cancelView.setVisibility(View.VISIBLE);
        this.cancelView.setText(resId);
    }
}
