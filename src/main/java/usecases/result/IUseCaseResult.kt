/*
 * Common shape of an operation outcome: success flag, optional error and response code.
 */
package usecases.result

interface IUseCaseResult {

    data class TransactionError(
        val code: Int,
        val text: String,
    )

    val isSuccess: Boolean
    val error: TransactionError?
    val responseCode: Int
}
