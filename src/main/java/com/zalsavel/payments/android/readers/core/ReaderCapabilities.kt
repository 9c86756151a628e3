package com.zalsavel.payments.android.readers.core

/**
 * What a reader can read. Stored as a bit set (encodeToInt / decodeFromInt).
 */
data class ReaderCapabilities(
    val contact: Boolean,
    val contactless: Boolean,
    val barcode: Boolean,
    val gucr: Boolean,
    val openEmv: Boolean,
    /**
     * Built into the terminal the SDK runs on, so it can't be forgotten.
     */
    val integrated: Boolean = false
) {
    fun isIntegratedReader() = integrated

    /**
     * A built-in reader asks for the tip on the terminal's own screen.
     */
    val useInAppTipping: Boolean get() = integrated

    /**
     * A reader of its own asks for the tip on its display.
     */
    val hasGratuitySupport: Boolean get() = !integrated

    fun encodeToInt(): Long =
        bit(contact, CONTACT) or bit(contactless, CONTACTLESS) or bit(barcode, BARCODE) or
            bit(gucr, GUCR) or bit(openEmv, OPEN_EMV) or bit(integrated, INTEGRATED)

    companion object {
        private const val CONTACT = 1L
        private const val CONTACTLESS = 2L
        private const val BARCODE = 4L
        private const val GUCR = 8L
        private const val OPEN_EMV = 16L
        private const val INTEGRATED = 32L

        private fun bit(set: Boolean, mask: Long) = if (set) mask else 0L

        fun decodeFromInt(value: Long) = ReaderCapabilities(
            contact = value and CONTACT != 0L,
            contactless = value and CONTACTLESS != 0L,
            barcode = value and BARCODE != 0L,
            gucr = value and GUCR != 0L,
            openEmv = value and OPEN_EMV != 0L,
            integrated = value and INTEGRATED != 0L
        )
    }
}
