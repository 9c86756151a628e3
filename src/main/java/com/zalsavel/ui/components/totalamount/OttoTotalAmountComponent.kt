/*
 * Keeps an amount as three fields: value, currency symbol and symbol position. Setting any one of
 * them re-renders the amount line, and ottoAmount sets all three at once. The top and bottom
 * secondary texts are shown only when they are not empty.
 */
package com.zalsavel.ui.components.totalamount

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** Where the currency symbol stands next to the amount. */
enum class OttoTotalAmountCurrencyPosition {
    START,
    END
}

/** An amount ready to show: its digits, its currency symbol and the symbol's side. */
class OttoAmount(val value: String, val currencySymbol: String, val currencyPosition: OttoTotalAmountCurrencyPosition)

/**
 * Shows a total amount with its currency symbol on the side the currency writes it, e.g. "12.50 €"
 * or "$12.50", between optional secondary texts. Screen readers read
 * [setAmountGroupContentDescription] when given.
 */
class OttoTotalAmountComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val secondaryTextTop = TextView(context).apply { visibility = GONE }
    private val amountText = TextView(context)
    private val secondaryTextBottom = TextView(context).apply { visibility = GONE }

    init {
        orientation = VERTICAL
        addView(secondaryTextTop)
        addView(amountText)
        addView(secondaryTextBottom)
    }

    /**
     * Each setter renders straight away. Setting three fields in a row renders three times, and
     * the text in between may mix old and new parts.
     */
    var totalAmountValue: String = ""
        set(value) {
            field = value
            render()
        }

    var amountCurrencySymbol: String = ""
        set(value) {
            field = value
            render()
        }

    var amountCurrencyPosition: OttoTotalAmountCurrencyPosition = OttoTotalAmountCurrencyPosition.START
        set(value) {
            field = value
            render()
        }

    var ottoAmount: OttoAmount? = null
        /**
         * The setter gets a different JVM name so it does not clash with setOttoAmount below,
         * which has the same JVM signature.
         */
        @JvmName("updateOttoAmount") set(value) {
            field = value
            // A null amount only clears the field; the displayed text keeps its last value.
            if (value != null) {
                totalAmountValue = value.value
                amountCurrencySymbol = value.currencySymbol
                amountCurrencyPosition = value.currencyPosition
            }
        }

    fun setOttoAmount(amount: OttoAmount) {
        ottoAmount = amount
    }

    fun setSecondaryTextTop(text: CharSequence?) {
        secondaryTextTop.text = text
        // A null or empty text hides the view, so it takes no space.
        secondaryTextTop.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setSecondaryTextBottom(text: CharSequence?) {
        secondaryTextBottom.text = text
        secondaryTextBottom.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setAmountGroupContentDescription(description: String) {
        contentDescription = description
    }

    private fun render() {
        amountText.text = when (amountCurrencyPosition) {
            // START puts the symbol and value together with no space: "$" and "12.50" give
            // "$12.50". END puts a space between them and trims, so an empty symbol leaves just
            // "12.50".
            OttoTotalAmountCurrencyPosition.START -> amountCurrencySymbol + totalAmountValue
            OttoTotalAmountCurrencyPosition.END -> "$totalAmountValue $amountCurrencySymbol".trim()
        }
    }
}
