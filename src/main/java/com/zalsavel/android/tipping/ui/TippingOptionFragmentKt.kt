package com.zalsavel.android.tipping.ui

/**
 * List order decides which option each button gets. Four ids cover three presets plus the trailing
 * custom-amount button.
 */
internal val OPTIONS_BUTTONS_ID = listOf(
    R.id.tipping_custom_amount_option_1,
    R.id.tipping_custom_amount_option_2,
    R.id.tipping_custom_amount_option_3,
    R.id.tipping_custom_amount_option_4
)
