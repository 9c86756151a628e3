/*
 * Derives the success flag and error details from one response code.
 */
package usecases.result

data class TransactionUseCaseResult(
    override val responseCode: Int
) : IUseCaseResult {
    override val isSuccess: Boolean = responseCode == 0
    /**
     * Code 0 gives a null error; code 51 gives TransactionError(51, "Insufficient funds").
     */
    override val error = if (isSuccess)
        null else IUseCaseResult.TransactionError(
        responseCode,
        TransactionErrorManager.errorText(responseCode)
    )
}
