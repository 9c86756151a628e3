package com.zalsavel.android.tipping.core

/** Tipping types. */
sealed class GratuityRequestType {
    /** Custom percentage option. */
    class Percent(val options: List<Int>) : GratuityRequestType() {
        /**
         * Returns only the type name. The options are left out.
         */
        override fun toString() = "Percent"
    }

    /** Custom total amount. Total = SaleAmount + gratuity. */
    object Total : GratuityRequestType() {
        override fun toString() = "Total"
    }

    /** Extra amount. */
    object Extra : GratuityRequestType() {
        override fun toString() = "Extra"
    }
}
