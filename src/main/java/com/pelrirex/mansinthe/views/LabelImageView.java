/*
 * Draws the image as usual, then writes the content description centred on it in white with a
 * black shadow. It does this only while the view is clickable and the description is non-empty.
 * The text starts at 13sp and shrinks in proportion when the label would not fit the width.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView of a control that has no text of its own: while it can be tapped it writes its content
 * description over its image, so a user reads what it does. The label follows the view's visibility,
 * and a screen that swaps the image for another meaning sets the matching description.
 */
public class LabelImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(3, 0, 0, Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        if (!isClickable() || label == null || label.length() == 0) {
            return;
        }
        // 13sp unless the word is wider than the view, then as large as fits.
        paint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
        // Leaves a 2dp margin on each side.
        float room = getWidth() - 4 * getResources().getDisplayMetrics().density;
        float width = paint.measureText(label, 0, label.length());
        if (width > room) {
            // Scaling by room / width shrinks the text to just fit: for a 92px room and a label
            // 115px wide at size 26, the size becomes 26 * 92 / 115 = 20.8.
            paint.setTextSize(paint.getTextSize() * room / width);
        }
        // ascent is negative, so this puts the middle of the glyphs at the view's vertical centre.
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
        canvas.drawText(label, 0, label.length(), getWidth() / 2f, baseline, paint);
    }
}
