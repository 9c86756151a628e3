/*
 * Turns a bitmap into a two-colour image with a 2x2 ordered dither. The public dither method reads
 * all pixels into an ARGB array and runs the private threshold pass over the largest even-height
 * area. It then paints any odd last column and row with the bright colour and builds a new
 * ARGB_8888 bitmap from the array.
 */
package com.brarilio.transport.controllers.printers.bitmap;

import android.graphics.Bitmap;

public class DitheringController {

    private static final int UPPER_LEFT = 96;
    private static final int LOWER_LEFT = 224;
    private static final int UPPER_RIGHT = 160;
    private static final int LOWER_RIGHT = 32;

    /**
     * Ordered 2x2 dither: each pixel of a block is compared with its own threshold (96, 160 / 224,
     * 32), so a mid grey darkens some pixels of the block and leaves others bright. Height must
     * be even; an odd last column is left untouched.
     */
    private void dithering(int[] px, int width, int height, int brightColor, int darkColor) {
        int i, j;

        for (i = 0; i < height; i += 2) {
            for (j = 0; j + 1 < width; j += 2) {
                px[i * width + j] = luminance(px[i * width + j]) < UPPER_LEFT ? darkColor : brightColor;
                px[i * width + j + 1] = luminance(px[i * width + j + 1]) < UPPER_RIGHT ? darkColor : brightColor;
                px[(i + 1) * width + j + 1] = luminance(px[(i + 1) * width + j + 1]) < LOWER_RIGHT ? darkColor : brightColor;
                px[(i + 1) * width + j] = luminance(px[(i + 1) * width + j]) < LOWER_LEFT ? darkColor : brightColor;
            }
        }
    }

    public Bitmap dither(Bitmap source, boolean inverse) {
        int j;
        int width;
        int height = source.getHeight();
        boolean isHeightOdd = false;
        if (height % 2 != 0) {
            isHeightOdd = true;
        }
        width = source.getWidth();
        boolean isWidthOdd = false;
        if (width % 2 != 0) {
            isWidthOdd = true;
        }
        int[] px = new int[width * height];
        source.getPixels(px, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        // With inverse false, bright is fully transparent white and dark is opaque black. With
        // inverse true, bright is opaque white and dark is fully transparent black.
        int bright = inverse ? 0xffffffff : 0x00ffffff;
        int dark = inverse ? 0x00000000 : 0xff000000;
        // For an odd height one row is held back so the pass's (i + 1) row stays inside the array,
        // e.g. height 5 dithers rows 0 to 3.
        dithering(px, width, isHeightOdd ? height - 1 : height, bright, dark);
        // The odd column and row are never dithered; they are overwritten with bright whatever
        // their content.
        if (isWidthOdd) {
            j = width - 1;
            for (int i = 0; i < height; i++) {
                px[i * width + j] = bright;
            }
        }
        if (isHeightOdd) {
            j = height - 1;
            for (int i = 0; i < width; i++) {
                px[j * width + i] = bright;
            }
        }
        return Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Weights R, G and B by 0.2126, 0.7152 and 0.0722 and ignores alpha, giving 0 to 255. Pure
     * green gives about 182.4, which is below only the 224 threshold, so one pixel of its block
     * turns dark.
     */
    private float luminance(int color) {
        return (float) (
                0.2126 * ((color & 0xFF0000) >> 16) +
                        0.7152 * ((color & 0x00FF00) >> 8) +
                        0.0722 * ((color & 0x0000FF))
        );
    }
}
