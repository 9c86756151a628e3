/*
 * Carries terminal identity fields and decodes them from a raw reply.
 */
package usecases.information

import protocol.builder.RequestBuilder

data class TerminalInfo(
    val terminalSoftwareVersion: String,
    val identifier: String,
    val serialNumber: String,
    val listOfMerchants: List<String>
) {
    companion object {
        const val SIZE = 2057

        /**
         * With 100 bytes, indices 7 through 96 (90 bytes) are parsed; at 10 bytes or fewer the
         * range is empty and an empty array is passed on.
         */
        fun of(data: ByteArray): TerminalInfo {
            // Drop the first 7 and the last 3 bytes around the payload
            return RequestBuilder.parseTerminalInfo(
                data.sliceArray(
                    7 until
                            data.size - 3
                )
            )
        }
    }
}
