/*
 * A horizontal row of two TextViews. The leading text takes all the width the trailing one leaves
 * free, and the trailing text wraps to its content.
 */
package com.zalsavel.ui.components.listitem

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** A list row with a primary text at its start and one at its end. */
class OttoListItemComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val leadingPrimaryText = TextView(context)
    private val trailingPrimaryText = TextView(context)

    init {
        orientation = HORIZONTAL
        // Width 0 with weight 1 makes the leading text fill the rest of the row, which keeps the
        // trailing text at the end.
        addView(leadingPrimaryText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(trailingPrimaryText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setLeadingPrimaryText(text: CharSequence?) {
        leadingPrimaryText.text = text
    }

    fun setTrailingPrimaryText(text: CharSequence?) {
        trailingPrimaryText.text = text
    }

    /**
     * Exposes the trailing TextView itself, so callers can style it beyond setting its text.
     */
    fun getTrailingPrimaryTextView(): TextView = trailingPrimaryText
}
