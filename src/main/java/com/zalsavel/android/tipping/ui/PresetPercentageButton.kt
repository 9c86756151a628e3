/*
 * A vertically stacked, centered card that shows either a custom-tip label alone or a preset
 * option's title above its amount. The amount is formatted as currency in the default locale. Each
 * bind method sets the description's visibility and the title size, so one card can be rebound
 * either way.
 */
package com.zalsavel.android.tipping.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalsavel.android.tipping.ui.TippingViewModel.TippingOption
import com.zalsavel.ui.text.CurrencyFormatter
import java.util.Currency
import java.util.Locale

/**
 * Preset tip button.
 */
class PresetPercentageButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * This block comes before the fields below, so it runs first. The layout must be inflated into
     * this view before findViewById can locate the title and description.
     */
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        inflate(context, R.layout.tipping_include_preset_tip_button, this)
        setBackgroundResource(R.drawable.tipping_bg_preset_tip_button)
    }

    private val title: TextView = findViewById(R.id.preset_tip_amount_title)
    private val description: TextView = findViewById(R.id.preset_tip_amount_description)

    fun bindCustomAmount() {
        title.setText(R.string.in_app_tipping_custom_tip)
        // The pixel unit is used because getDimension already returns pixels.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.tipping_preset_card_title2))
        description.visibility = View.GONE
    }

    fun bindTipAmount(tipAmount: TippingOption, currency: Currency) {
        title.text = tipAmount.title
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.tipping_preset_card_title1))
        description.visibility = View.VISIBLE

        // A formatter is built on each bind, so the current default locale applies every time.
        description.text = CurrencyFormatter.Builder()
                .currency(currency)
                .locale(Locale.getDefault())
                .build()
                .format(tipAmount.amount)
                .toString()
    }
}
