/*
 * Splits a fixed-position answer string into invoice (6 chars), approval code (6), date (4), time
 * (4) and issuer name (the rest).
 */
package protocol.specific

data class AnswerField11(
        val invoiceNumber: String,
        val approvalCode: String,
        val date: String,
        val time: String,
        val issuerName: String
) {

    companion object {

        private const val MIN_FULL_FIELD_SIZE = 21

        fun of(s: String): AnswerField11 {
            // Strings under 21 characters yield all-empty fields, so any parsed answer has at
            // least a one-character issuer name.
            if (s.length < MIN_FULL_FIELD_SIZE) return AnswerField11("", "", "", "", "")
            return AnswerField11(
                    s.substring(0 until 6),
                    s.substring(6 until 12),
                    s.substring(12 until 16),
                    s.substring(16 until 20),
                    s.substring(20)
            )
        }
    }
}
