package com.zalsavel.payments.android.readers.core.configuration

/**
 * Represent bypass pin
 */
enum class PinByPassSupported(private val value: Int) {
    /**
     * Unknown bypass value.
     */
    Unknown(-1),

    /**
     * PIN bypass supported
     */
    Supported(0),

    /**
     * PIN bypass not supported
     */
    NotSupported(1);

    /**
     * Converts to an integer so that the value can be persisted.
     *
     * @return the raw value
     */
    fun serialize() = value

    /**
     * Only -1, 0 and 1 are accepted. Any other raw value throws AssertionError, an Error that
     * catch (Exception) does not handle.
     */
    companion object {
        /**
         * Converts a raw value to a value.
         *
         * @param value the raw value
         * @return the value
         */
        @JvmStatic
        fun deserialize(value: Int): PinByPassSupported =
            values()
                .find { it.value == value }
                ?: throw AssertionError("Unknown PinByPassSupported value $value")
    }
}
