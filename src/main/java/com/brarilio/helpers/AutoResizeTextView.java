/*
 * A TextView that picks the largest whole-pixel text size at which its text fits inside its padded
 * area and within its line limit. The size lies between a minimum, 12sp by default, and a maximum,
 * which is the last size set on the view. Setters update these limits and call adjustTextSize,
 * which measures the free space and binary-searches sizes using SizeTester, where -1 means the
 * text fits and 1 means it is too big. Results are cached by text length unless caching is turned
 * off, and the cache is cleared when the maximum size or the view size changes.
 */
package com.brarilio.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

    private static final int NO_LINE_LIMIT = -1;
    private final RectF _availableSpaceRect = new RectF();
    /**
     * Maps text length to the chosen size; 0 means no entry, because SparseIntArray.get returns 0
     * for missing keys.
     */
    private final SparseIntArray _textCachedSizes = new SparseIntArray();
    private final SizeTester _sizeTester;
    /**
     * Created only in setTypeface; the size tester measures with it.
     */
    private TextPaint paint;
    private float _minTextSize, _maxTextSize;
    /**
     * Written by adjustTextSize and read by the tester as the wrap width for StaticLayout.
     */
    private int _widthLimit;
    private int _maxLines;
    private float _spacingMult = 1.0f;
    private float _spacingAdd = 0.0f;
    private boolean _enableSizeCache = true;
    /**
     * Stays false while the TextView constructor runs, because that constructor can call the
     * overridden setters before _sizeTester exists.
     */
    private boolean _initiallized = false;

    public AutoResizeTextView(Context context) {
        this(context, null, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // using the minimal recommended font size
        _minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        // The size set by XML or the theme becomes the upper limit.
        _maxTextSize = getTextSize();

        // _maxLines has no initializer, so a value set through setMaxLines during the super
        // constructor survives; 0 means none was set.
        if (_maxLines == 0) {
            // no value was assigned during construction
            _maxLines = NO_LINE_LIMIT;
        }

        // prepare size tester:
        _sizeTester = new SizeTester() {
            final RectF textRect = new RectF();

            @SuppressWarnings("deprecation")
            @Override
            public int onTestSize(final int suggestedSize, final RectF availableSpace) {
                // Trial sizes are whole pixels.
                paint.setTextSize(suggestedSize);
                final String text = getText().toString();
                // A single line is as tall as one line's font spacing and as wide as the whole
                // text.
                final boolean singleline = getMaxLines() == 1;
                if (singleline) {
                    textRect.bottom = paint.getFontSpacing();
                    textRect.right = paint.measureText(text);
                } else {
                    // Wraps at _widthLimit; the box is the full layout height by the widest line.
                    final StaticLayout layout = new StaticLayout(text, paint, _widthLimit,
                            Layout.Alignment.ALIGN_NORMAL, _spacingMult, _spacingAdd, true);

                    // return early if we have more lines:
                    if (getMaxLines() != NO_LINE_LIMIT
                            && layout.getLineCount() > getMaxLines()) {
                        // Going over the line limit counts as too big, whatever the box size.
                        return 1;
                    }
                    textRect.bottom = layout.getHeight();
                    int maxWidth = -1;
                    for (int i = 0; i < layout.getLineCount(); i++) {
                        if (maxWidth < layout.getLineRight(i) - layout.getLineLeft(i)) {
                            maxWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
                        }
                    }
                    textRect.right = maxWidth;
                }

                // Anchors the box at 0,0 so it is compared with the available rect, which also
                // starts at the origin.
                textRect.offsetTo(0, 0);
                if (availableSpace.contains(textRect)) {
                    // may be too small, don't worry we will find the best match
                    return -1;
                }

                // too big
                return 1;
            }
        };

        // Turned on only after the tester exists, so adjustTextSize can now run.
        _initiallized = true;
    }

    @Override
    public void setTypeface(Typeface tf) {
        if (paint == null) {
            paint = new TextPaint(getPaint());
        }
        paint.setTypeface(tf);
        adjustTextSize();
        super.setTypeface(tf);
    }

    /**
     * The value is stored as the new maximum without unit conversion and is not passed to super;
     * the size actually shown comes from the search.
     */
    @Override
    public void setTextSize(final float size) {
        _maxTextSize = size;
        _textCachedSizes.clear();
        adjustTextSize();
    }

    @Override
    public void setMaxLines(final int maxlines) {
        super.setMaxLines(maxlines);
        _maxLines = maxlines;
        reAdjust();
    }

    @Override
    public int getMaxLines() {
        // Returns the local limit, so the tester sees -1 for unlimited.
        return _maxLines;
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        _maxLines = 1;
        reAdjust();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            _maxLines = 1;
        } else {
            _maxLines = NO_LINE_LIMIT;
        }
        reAdjust();
    }

    @Override
    public void setLines(final int lines) {
        super.setLines(lines);
        // An exact line count is treated as the maximum line count.
        _maxLines = lines;
        reAdjust();
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        final Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        // Converts to pixels; for example, 20sp with a scaled density of 2.0 gives 40px.
        _maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        _textCachedSizes.clear();
        adjustTextSize();
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);
        // Only stored for the tester's StaticLayout; no new size search is started here.
        _spacingMult = mult;
        _spacingAdd = add;
    }

    /**
     * Set the lower text size limit and invalidate the view
     *
     * @param minTextSize
     */
    public void setMinTextSize(final float minTextSize) {
        // In pixels; adjustTextSize truncates it to an int as the search's lower bound.
        _minTextSize = minTextSize;
        reAdjust();
    }

    private void reAdjust() {
        adjustTextSize();
    }

    private void adjustTextSize() {
        if (!_initiallized) {
            return;
        }
        // Truncated to whole pixels, so 31.5px becomes 31.
        final int startSize = (int) _minTextSize;
        final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom()
                - getCompoundPaddingTop();
        _widthLimit = getMeasuredWidth() - getCompoundPaddingLeft()
                - getCompoundPaddingRight();
        // Before the first layout the measured width is 0, so nothing happens; onSizeChanged runs
        // the search again later.
        if (_widthLimit <= 0) {
            return;
        }
        _availableSpaceRect.right = _widthLimit;
        _availableSpaceRect.bottom = heightLimit;
        superSetTextSize(startSize);
    }

    private void superSetTextSize(final int startSize) {
        // Applies the result in pixels through super, so _maxTextSize and the cache stay as they
        // are.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                efficientTextSizeSearch(startSize, (int) _maxTextSize,
                        _sizeTester, _availableSpaceRect));
    }

    public void setEnableSizeCache(final boolean enable) {
        _enableSizeCache = enable;
        _textCachedSizes.clear();
        adjustTextSize();
    }

    private int efficientTextSizeSearch(final int start, final int end,
                                        final SizeTester sizeTester, final RectF availableSpace) {
        if (!_enableSizeCache) {
            return binarySearch(start, end, sizeTester, availableSpace);
        }
        final String text = getText().toString();
        // toString never returns null, so the key is the text length; two texts of equal length
        // share a cached size until the cache is cleared.
        final int key = text == null ? 0 : text.length();
        int size = _textCachedSizes.get(key);
        if (size != 0) {
            return size;
        }
        size = binarySearch(start, end, sizeTester, availableSpace);
        _textCachedSizes.put(key, size);
        return size;
    }

    /**
     * Searches start to end - 1, so end itself is never tried. Trace with start 24, end 100 and
     * text that fits up to 40: mid 61 too big, hi 60; mid 42 too big, hi 41; mid 32 fits, lo 33;
     * mid 37 fits, lo 38; mid 39 fits, lo 40; mid 40 fits, lastBest 40, lo 41; mid 41 too big,
     * lastBest 40, hi 40. The loop ends and 40 is returned.
     */
    private int binarySearch(final int start, final int end,
                             final SizeTester sizeTester, final RectF availableSpace) {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid = 0;
        while (lo <= hi) {
            // + binds tighter than >>>, so this is (lo + hi) >>> 1; the unsigned shift keeps the
            // midpoint right even if the sum overflows int.
            mid = lo + hi >>> 1;
            final int midValCmp = sizeTester.onTestSize(mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                lastBest = mid - 1;
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // make sure to return last best
        // this is what should always be returned
        return lastBest;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // Every edit starts a new search, which uses the cache when the new length is already
        // stored.
        reAdjust();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
                                 final int oldh) {
        // Cleared before the size check because sizes cached for the old area no longer apply.
        _textCachedSizes.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            reAdjust();
        }
    }

    /**
     * A negative result means the size fits, a positive one means it is too big, and 0 means an
     * exact fit.
     */
    private interface SizeTester {
        public int onTestSize(final int suggestedSize, final RectF availableSPace);
    }

}
