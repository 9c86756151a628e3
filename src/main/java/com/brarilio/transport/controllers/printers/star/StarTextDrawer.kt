/*
 * Renders plain text as black text on a white bitmap for printing on a Star printer.
 * getStaticLayout wraps the text, and drawText sizes a bitmap to the layout's height and draws the
 * layout onto it.
 */
package com.brarilio.transport.controllers.printers.star

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

object StarTextDrawer {
    private const val SPACING_ADD: Float = 0.0f
    private const val SPACING_MULT: Float = 1.0f

    private fun getStaticLayout(text: String): StaticLayout {
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
        textPaint.style = Paint.Style.FILL;
        textPaint.color = Color.BLACK;
        textPaint.textSize = 24f;
        textPaint.typeface = Typeface.create("Menlo", Typeface.NORMAL);

        // Both branches build the same layout; the older constructor takes the spacing multiplier
        // before the added spacing, the reverse order of setLineSpacing.
        if (Build.VERSION.SDK_INT >= 23) {
            return StaticLayout.Builder.obtain(text, 0, text.length, textPaint, 575)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(SPACING_ADD, SPACING_MULT)
                .setIncludePad(false)
                .build();
        } else {
            @Suppress("DEPRECATION")
            return StaticLayout(text, textPaint, 575, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, SPACING_ADD, false);
        }
    }
    
    fun drawText(text: String): Bitmap {
        val layout = getStaticLayout(text)
        // The bitmap is 576 pixels wide while the layout wraps at 575, so text never reaches the
        // last column; the height grows with the number of wrapped lines.
        val bitmap = Bitmap.createBitmap(576, layout.height, Bitmap.Config.RGB_565)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
        paint.style = Paint.Style.FILL;
        paint.color = Color.WHITE;

        val canvas = Canvas(bitmap);
        // Fills the whole bitmap with white before the text is drawn over it.
        canvas.drawPaint(paint);
        canvas.save();
        canvas.translate(0f, 0f);
        layout.draw(canvas);
        canvas.restore();

        return bitmap;
    }
}
