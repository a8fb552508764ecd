/*
 * Image view that draws a stroked path around its edge after drawing the image. onDraw rebuilds
 * the full outline each time and cuts from it a part as long as progress percent of its length,
 * starting at the top centre. setProgress clamps the value and, with opacity on, sets the view's
 * alpha to match; setOpacity switches between that alpha and full opacity.
 */
package com.pelrirex.mansinthe.views.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrirex.mansinthe.utils.AppUtils;

/**
 * Square outline drawn along the view's edge, clockwise from the top centre, for the share given
 * by setProgress (0 to 100). With opacity on, the image shows more opaque as progress grows.
 */
public class SquareProgressBar extends ImageView {

    private float progress;
    private boolean opacity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outline = new Path();
    private final Path segment = new Path();

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The default stroke is 3dp.
        setWidth(3);
    }

    public void setImageScaleType(ScaleType scaleType) {
        setScaleType(scaleType);
    }

    public void setProgress(float progress) {
        // Clamped to the range: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        if (opacity) {
            // Example: a progress of 40 gives alpha 0.4.
            setAlpha(this.progress / 100f);
        }
        invalidate();
    }

    /** Stroke width in dp. */
    public void setWidth(int width) {
        paint.setStrokeWidth(AppUtils.dpToPx(getContext(), width));
        invalidate();
    }

    public void setOpacity(boolean opacity) {
        this.opacity = opacity;
        // Turning opacity off sets alpha 1, so the image shows fully again.
        setAlpha(opacity ? progress / 100f : 1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2f;
        // Inset by half the stroke so the line is drawn fully inside the view and isn't cut at its
        // edges.
        float w = getWidth() - half;
        float h = getHeight() - half;
        outline.reset();
        outline.moveTo(getWidth() / 2f, half);
        outline.lineTo(w, half);
        outline.lineTo(w, h);
        outline.lineTo(half, h);
        outline.lineTo(half, half);
        // close adds the last stretch from the top-left corner back to the top centre, so a
        // progress of 100 draws the whole outline.
        outline.close();
        PathMeasure measure = new PathMeasure(outline, false);
        segment.reset();
        // On a 100px square (stroke ignored) the outline is 400 long: 25 ends halfway down the
        // right side, and 50 ends at the bottom centre.
        measure.getSegment(0, measure.getLength() * progress / 100f, segment, true);
        canvas.drawPath(segment, paint);
    }
}
