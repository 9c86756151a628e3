package com.zalsavel.ui.components.totalamount

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** Where the currency symbol stands next to the amount. */
enum class OttoTotalAmountCurrencyPosition {
    START,
    END
}

/** An amount ready to show: its digits, its currency symbol and the symbol's side. */
class OttoAmount(val value: String, val currencySymbol: String, val currencyPosition: OttoTotalAmountCurrencyPosition)

/**
 * Shows a total amount with its currency symbol on the side the currency writes it, e.g. "12.50 €"
 * or "$12.50". Screen readers read [setAmountGroupContentDescription] when given.
 */
class OttoTotalAmountComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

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
        set(value) {
            field = value
            if (value != null) {
                totalAmountValue = value.value
                amountCurrencySymbol = value.currencySymbol
                amountCurrencyPosition = value.currencyPosition
            }
        }

    fun setOttoAmount(amount: OttoAmount) {
        ottoAmount = amount
    }

    fun setAmountGroupContentDescription(description: String) {
        contentDescription = description
    }

    private fun render() {
        text = when (amountCurrencyPosition) {
            OttoTotalAmountCurrencyPosition.START -> amountCurrencySymbol + totalAmountValue
            OttoTotalAmountCurrencyPosition.END -> "$totalAmountValue $amountCurrencySymbol".trim()
        }
    }
}
