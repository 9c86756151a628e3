package com.zalsavel.android.tipping.core

/**
 * Type of keypad.
 */
enum class KeyPadType {
    /**
     * Reordering these entries changes their ordinal values.
     */
    RAW,
    BACK,
    DOUBLE_ZERO,
    DECIMAL,
    ADD
}
