/*
 * Maps numeric response codes to readable error texts, with a fallback for codes not listed.
 */
package usecases.result

object TransactionErrorManager {

    /**
     * Codes 33 and 54 share the text "Expired card"; zero has no entry, and
     * TransactionUseCaseResult asks only for nonzero codes.
     */
    private val texts = mapOf(
        3 to "Format error",
        4 to "Retain card",
        5 to "External decline",
        12 to "Invalid transaction",
        13 to "Merchant limit exceeded",
        14 to "Invalid track 2",
        20 to "Verification fault",
        30 to "Invalid format",
        33 to "Expired card",
        41 to "Lost card",
        43 to "Stolen card",
        51 to "Insufficient funds",
        54 to "Expired card",
        55 to "Invalid PIN, PIN tries exceeded",
        58 to "Invalid processing code",
        62 to "Invalid MAC",
        78 to "Original request not found",
        81 to "Wrong format of customer information",
        82 to "Prepaid code not found",
        89 to "Invalid terminal id",
        91 to "Destination not available",
        94 to "Duplicate transmission",
        96 to "System error"
    )

    /**
     * Any code absent from the map, such as 99 or a negative value, yields "Unknown error", so the
     * result is never null.
     */
    fun errorText(responseCode: Int) = texts[responseCode] ?: "Unknown error"
}
