/*
 * Draws an input as a row of maxLength equal cells inside a rounded frame, one character per cell,
 * or a filled dot per character in password mode. The constructor reads colours, sizes, length and
 * the password flag from the CustomEditText styleable, falling back to resource defaults, and sets
 * up two paints. onDraw paints the frame, the dividers and the characters itself without calling
 * EditText's own drawing. onTextChanged forces a redraw on every edit. The setters update fields
 * and paints, and the changes show on the next draw.
 */
package com.pelrirex.mansinthe.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.AppUtils;

/**
 * Lint's allocation-in-draw warning is silenced because onDraw creates new RectF objects on every
 * pass.
 */
@SuppressLint("DrawAllocation")
public class CustomEditText extends EditText {

    private int borderColor;
    private float borderWidth;
    private float borderRadius;
    private int maxLength;
    private int textColor;
    private float textWidth;
    private int textSize;
    private boolean isPassword = false;

    /**
     * Raw pixels, not dp. padding is the inset of the white area, and so the thickness of the
     * visible frame.
     */
    private final int padding = 5;
    private final int dividerWidth = 3;
    private final int defaultMaxLength = 6;
    private final int defaultTextSize = 18;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();

        int borderColor = res.getColor(R.color.custom_default_et_border_color);
        float borderWidth = res.getDimension(R.dimen.custom_default_et_border_width);
        float borderRadius = res.getDimension(R.dimen.custom_default_et_border_radius);
        int textColor = res.getColor(R.color.custom_default_et_text_color);
        float textWidth = res.getDimension(R.dimen.custom_default_et_text_width);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomEditText, 0, 0);

        try {
            // Values are read by index, so indices 0 to 7 must match the order of entries in the
            // CustomEditText styleable. If an exception is thrown, fields not yet read keep their
            // Java defaults.
            this.borderColor = a.getColor(1, borderColor);
            this.borderWidth = a.getDimension(0, borderWidth);
            this.borderRadius = a.getDimension(2, borderRadius);
            this.textColor = a.getColor(5, textColor);
            this.textWidth = a.getDimension(4, textWidth);
            this.maxLength = a.getInt(3, defaultMaxLength);
            this.isPassword = a.getBoolean(6, false);
            if (this.isPassword) {
                // textsize useless
            } else {
                // In password mode textSize stays 0, because dots are sized by textWidth instead.
                this.textSize = (int) a.getDimension(7, AppUtils.spToPx(context, defaultTextSize));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }

        borderPaint.setStrokeWidth(this.borderWidth);
        borderPaint.setColor(this.borderColor);

        textPaint.setStrokeWidth(this.textWidth);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(this.textColor);
        if (this.isPassword) {
            // useless
        } else {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(this.textSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();

        RectF rect = new RectF(0, 0, width, height);
        borderPaint.setColor(this.borderColor);
        // Paint's default FILL style fills the whole rectangle with the border colour. The white
        // rectangle inset by padding then leaves a 5 px band as the visible border, whatever
        // borderWidth is.
        canvas.drawRoundRect(rect, this.borderRadius, this.borderRadius, borderPaint);

        RectF innerRect = new RectF(rect.left + padding, rect.top + padding, rect.right - padding, rect.bottom - padding);
        // white
        borderPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(innerRect, this.borderRadius - padding, this.borderRadius - padding, borderPaint);

        // 绘制分割线
        borderPaint.setColor(this.borderColor);
        borderPaint.setStrokeWidth(dividerWidth);
        // Each cell is width / maxLength wide, with maxLength - 1 dividers computed in integer
        // math. For example, width 300 and maxLength 6 give lines at x = 50, 100, 150, 200 and
        // 250.
        for (int i = 1; i < this.maxLength; i++) {
            canvas.drawLine(width * i / this.maxLength, 0, width * i / this.maxLength, height, borderPaint);
        }

        // 绘制文字
        float y = height / 2;
        // Integer division gives half a cell, for example 300 / 6 / 2 = 25, so dot i is centred at
        // 50 * i + 25.
        float textRadiusOffset = width / this.maxLength / 2;
        CharSequence text = getText();
        int len = text.length();
        if (this.isPassword) {

            for (int i = 0; i < len; i++) {
                // textWidth serves as the dot radius here, in addition to being textPaint's stroke
                // width.
                canvas.drawCircle(width * i / this.maxLength + textRadiusOffset, y, this.textWidth, textPaint);
            }
        } else {
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            // Puts the middle of the glyph box on y. With top -20 and bottom 5, 25 / 2 = 12 in
            // integer math, minus 5, so the baseline sits at y + 7.
            float baseline = y + (fm.bottom - fm.top) / 2 - fm.bottom;

            for (int i = 0; i < len; i++) {
                final float x = width * i / this.maxLength + width / this.maxLength / 2;
                final String st = String.valueOf(text.charAt(i));
                canvas.drawText(st, x, baseline, textPaint);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // onDraw paints the characters itself, so every edit must request a redraw for the cells
        // to update.
        invalidate();
    }

    // getters & setters

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        this.borderPaint.setColor(this.borderColor);
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
        this.borderPaint.setStrokeWidth(this.borderWidth);
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(float radius) {
        // No invalidate here, so the new radius shows on the next redraw.
        this.borderRadius = radius;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        // Changes only the cell count used in onDraw, on its next pass; it does not limit how many
        // characters can be typed.
        this.maxLength = maxLength;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Only textPaint is changed and EditText's own colour is left as is, which has no visible
     * effect because super.onDraw is never called.
     */
    @Override
    public void setTextColor(int color) {
        this.textColor = color;
        this.textPaint.setColor(this.textColor);
    }

    public float getTextWidth() {
        return textWidth;
    }

    public void setTextWidth(float width) {
        this.textWidth = width;
        this.textPaint.setStrokeWidth(this.textWidth);
    }

}
