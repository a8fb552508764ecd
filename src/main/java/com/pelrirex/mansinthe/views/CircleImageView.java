/*
 * Draws the usual ImageView content through a circular clip that is rebuilt from the current size
 * on every draw, so a resize needs no extra work.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that shows its image clipped to the largest circle centred in the view (avatars).
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // clipPath needs a software layer on hardware-accelerated windows before API 18.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side: a 100×60 view gets a circle of radius 30 centred at (50, 30),
        // cropping the sides.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // Reuses one Path object instead of allocating one per frame, so it must be reset first.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore bracket the clip, so it does not affect anything drawn after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
