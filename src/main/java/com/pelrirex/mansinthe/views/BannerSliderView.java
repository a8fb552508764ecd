/*
 * Supplies the layout of one slide to the slider library. getView builds a fresh frame with a
 * full-size ImageView and, only when a description is set, a single-line caption strip along the
 * bottom on a translucent dark background. The base class's bindEventAndShow then wires the frame
 * and shows the image in the ImageView. Each slide starts with an empty bundle, so callers can put
 * data into it without creating one.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.pelrirex.mansinthe.utils.AppUtils;

/**
 * One banner page of the explore slider: the image, with the description (when set) on a strip
 * along the bottom.
 */
public class BannerSliderView extends BaseSliderView {

    public BannerSliderView(Context context) {
        super(context);
        // Callers store each banner's link and type in the slide's bundle.
        bundle(new Bundle());
    }

    @Override
    public View getView() {
        Context context = getContext();
        FrameLayout layout = new FrameLayout(context);
        ImageView imageView = new ImageView(context);
        layout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // A null or empty description adds no strip, and the image alone fills the frame.
        if (!TextUtils.isEmpty(getDescription())) {
            TextView descriptionView = new TextView(context);
            int padding = AppUtils.dpToPx(context, 8);
            descriptionView.setPadding(padding, padding, padding, padding);
            descriptionView.setTextColor(Color.WHITE);
            descriptionView.setBackgroundColor(0x66000000);
            descriptionView.setSingleLine(true);
            descriptionView.setText(getDescription());
            // Added after the image, so the FrameLayout draws it on top, pinned to the bottom
            // edge.
            layout.addView(descriptionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // Runs after both views are in the frame, because it is handed the finished layout and the
        // image view.
        bindEventAndShow(layout, imageView);
        return layout;
    }
}
