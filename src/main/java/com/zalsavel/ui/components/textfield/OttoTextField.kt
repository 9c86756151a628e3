/*
 * A vertical wrapper around a Material TextInputLayout and its TextInputEditText that switches the
 * field between its error look and its normal look.
 */
package com.zalsavel.ui.components.textfield

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** A text field: a Material input with a default and an error look. */
class OttoTextField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val inputLayout = TextInputLayout(context)

    val textInputEditText = TextInputEditText(inputLayout.context)

    init {
        orientation = VERTICAL
        inputLayout.addView(textInputEditText)
        addView(inputLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setErrorState(message: CharSequence? = null) {
        // Without a message a single space is set, because null clears the error and with it the
        // error look.
        inputLayout.error = message ?: " "
    }

    fun setDefaultState() {
        // Null removes both the error text and the error look.
        inputLayout.error = null
    }
}
