/*
 * Draws a fixed string in grey with an antialiased Paint, with bounds sized to the measured text.
 * The constructor sets the bounds once from the intrinsic size, so the paint's text size has to be
 * set before that.
 */
package com.brarilio.helpers;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Draws a short text, such as a currency suffix, as a compound drawable. The size is in sp.
 */
public class TextDrawable extends Drawable {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text, int size) {
        // A null text becomes empty, which gives an intrinsic width of 0.
        this.text = text == null ? "" : text;
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                Resources.getSystem().getDisplayMetrics()));
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // The baseline is placed at -ascent (ascent is negative), so the tops of the tallest
        // glyphs land at y=0 inside the bounds.
        canvas.drawText(text, 0, -paint.ascent(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        // The height spans ascent to descent, and ceil rounds it up, e.g. 13.2 px becomes 14, so
        // no glyph is clipped.
        return (int) Math.ceil(paint.descent() - paint.ascent());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the glyph pixels are painted.
        return PixelFormat.TRANSLUCENT;
    }
}
