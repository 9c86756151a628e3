package com.zalsavel.payments.android.readers.core.configuration

/**
 * Represent status of the reader software
 */
enum class ReaderSoftwareUpdate(private val value: Int) {
    /**
     * Unknown software update.
     */
    Unknown(-1),
    /**
     * Reader processor software is up to date
     */
    UpToDate(0),
    /**
     * A software update is available
    */
    Available(1),
    /**
     * Reader processor software is necessary to be updated
     */
    Necessary(2);


    /**
     * Converts to an integer so that the value can be persisted.
     *
     * @return the raw value
     */
    fun serialize() = value

    /**
     * Raw values -1 to 2 map to entries. Anything else throws AssertionError, which catch
     * (Exception) does not handle, so persisted numbers must keep these values.
     */
    companion object {
        /**
         * Converts a raw value to a value.
         *
         * @param value the raw value
         * @return the value
         */
        @JvmStatic
        fun deserialize(value: Int): ReaderSoftwareUpdate =
            values()
                .find { it.value == value }
                ?: throw AssertionError("Unknown ReaderSoftwareUpdate value $value")
    }
}
