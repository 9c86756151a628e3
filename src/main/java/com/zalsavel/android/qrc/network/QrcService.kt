/*
 * Builds QRC services and turns their HTTP responses into typed results. The first `create` copies
 * a shared OkHttp client, gives the copy its own cookie store and interceptors keyed by one id,
 * then passes it to the second `create`. The second `create` picks a base path and tag for the
 * payment type. The `to…Result` converters map status codes, headers and JSON bodies to sealed
 * outcomes wrapped in `Success`. `Failure` comes only from a payment body that cannot be parsed,
 * or is passed through unchanged.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.model.toQrcPayment
import com.zalsavel.android.qrc.refund.RefundFailureReason
import com.zalsavel.android.qrc.refund.RetrieveFailureReason
import com.zalsavel.android.qrc.transaction.QrcSession
import com.zalsavel.android.qrc.util.InMemoryCookieJar
import com.zalsavel.android.qrc.util.getLongOrNull
import com.zalsavel.android.qrc.util.getStringOrNull
import java.io.IOException
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Expected values of the `error` field in a 400 refund response body; `toRefundFailureReason`
 * matches them by exact string equality, so each constant must equal the server text character for
 * character.
 */
private const val REFUND_RESULT_INSUFFICIENT_FUNDS = "#RefundInsufficientFunds"
private const val REFUND_RESULT_INTERNAL_ERROR = "#RefundUnknownError"
private const val REFUND_RESULT_PARTIAL_NOT_ALLOWED = "#RefundOnlyFullAmoutAllowed"
private const val REFUND_RESULT_TOO_HIGH = "#RefundAmountExceedOriginalAmount"
private const val REFUND_RESULT_FAILED = "#RefundFailed"
private const val REFUND_RESULT_BLOCKED_BY_ACQUIRER = "#RefundNotApprovedByAcquirer"
private const val REFUND_RESULT_INVALID_TOKEN = "#InvalidToken"
private const val REFUND_RESULT_ALREADY_REFUNDED = "#AlreadyRefunded"
private const val REFUND_RESULT_EXPIRED = "#RefundDateExpired"

private const val BASE_URL = "https://qrc_service"
private const val REFUND_URL = "$BASE_URL/payments"

/**
 * `newBuilder` derives a new client, so the caller's client keeps its own interceptors and cookie
 * jar. Each service gets a fresh in-memory cookie jar, so no cookies are shared between services.
 * The same `id` keys both the trace and idempotency interceptors. OkHttp runs application
 * interceptors in the order they are added, so the logger runs innermost of the three.
 */
fun QrcService.Companion.create(
    qrcPaymentType: QrcPaymentType,
    id: UUID,
    okHttpClient: OkHttpClient,
    log: Log,
): QrcService {
    val client = okHttpClient
        .newBuilder()
        .cookieJar(InMemoryCookieJar())
        .addInterceptor(TraceInterceptor(id))
        .addInterceptor(IdempotencyInterceptor(id))
        .addInterceptor(LoggerInterceptor(log.get("QrcService")))
        .build()

    return create(qrcPaymentType, client)
}

fun QrcService.Companion.create(
    qrcPaymentType: QrcPaymentType,
    httpClient: OkHttpClient,
): QrcService {
    val baseUrl = "$BASE_URL${when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "/paypal"
        QrcPaymentType.Alipay -> "/alipay"
        QrcPaymentType.Venmo -> "/venmo"
    }}"
    val tag = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "PAYPAL"
        QrcPaymentType.Alipay -> "ALIPAY"
        QrcPaymentType.Venmo -> "VENMO"
    }

    return QrcServiceImpl(baseUrl, tag, httpClient)
}

/**
 * Returns each `developerMessage` found in the body's `violations` array. It gives an empty list
 * when the body is null, is not valid JSON, or has no such array. This call reads the body, so the
 * body cannot be read again afterwards.
 */
private fun Response.toViolations(): List<String> {
    return body
        ?.run { runCatching { JSONObject(string()) }.getOrNull() }
        ?.optJSONArray("violations")
        ?.toJSONObjectList()
        ?.mapNotNull { it.getStringOrNull("developerMessage") }
        .orEmpty()
}

/**
 * Visits indices `0` up to `length() - 1`, e.g. length 3 reads indices 0, 1 and 2.
 */
private fun JSONArray.toJSONObjectList(): List<JSONObject> {
    return (0 until length()).map { index -> optJSONObject(index) }
}

/**
 * A JSON syntax error or an exception from `toQrcPayment` becomes `Failure` carrying that
 * throwable. The `IOException` branch covers the case where `runCatching` yields neither a payment
 * nor an error.
 */
private fun ResponseBody.toQrcPayment(): Result<QrcPayment, Throwable> {
    val paymentResult = runCatching { JSONObject(string()).toQrcPayment() }
    val payment = paymentResult.getOrNull()
    val error = paymentResult.exceptionOrNull()

    return when {
        payment != null -> Success(payment)
        error != null -> Failure(error)
        else -> Failure(IOException())
    }
}

//region ActivateOrganisation

internal fun Response.toActivateOrganizationResult(): Result<QrcActivateOrganizationResult, Throwable> {
    // The specific codes 403 and 422 are matched before the `400..499` range, so e.g. 404 gives
    // `SellerDataError`. A 202 without a `location` header, and any code outside 400–499 other
    // than 202, give `BackendError`.
    return when (code) {
        202 -> headers["location"]
            ?.let { Success(QrcActivateOrganizationResult.Activating(it)) }
            ?: Success(QrcActivateOrganizationResult.BackendError)
        403 -> Success(QrcActivateOrganizationResult.FeatureNotEnabled)
        422 -> Success(QrcActivateOrganizationResult.InvalidInputFormat)
        in 400..499 -> Success(QrcActivateOrganizationResult.SellerDataError)
        else -> Success(QrcActivateOrganizationResult.BackendError)
    }
}

//endregion

//region CreateInStoreSession

@Throws(IOException::class)
internal fun Response.toCreateInStoreSessionResult(): Result<QrcCreateInStoreSessionResult, Throwable> {
    // Only 201 can yield a session. Each missing piece makes the function return `BackendError`
    // early through an elvis `return`. The pieces are the `location` header, a JSON body,
    // `qrcSessionUuid`, `qrcPayload`, `amount` and `rel.wssUrl`. Reading the body with `string()`
    // can throw, which is why the function declares `IOException`.
    return if (code == 201) {
        val location = headers["location"]
            ?: return Success(QrcCreateInStoreSessionResult.BackendError)
        val json = body
            ?.run { string() }
            ?.let { runCatching { JSONObject(it) }.getOrNull() }
            ?: return Success(QrcCreateInStoreSessionResult.BackendError)

        val session = QrcSession(
            json.getStringOrNull("qrcSessionUuid")
                ?: return Success(QrcCreateInStoreSessionResult.BackendError),
            json.getStringOrNull("qrcPayload")
                ?: return Success(QrcCreateInStoreSessionResult.BackendError),
            json.getLongOrNull("amount")
                ?: return Success(QrcCreateInStoreSessionResult.BackendError),
            location,
            json.optJSONObject("rel")?.getStringOrNull("wssUrl")
                ?: return Success(QrcCreateInStoreSessionResult.BackendError)
        )

        Success(QrcCreateInStoreSessionResult.SessionCreated(session))
    } else {
        when (code) {
            403 -> Success(QrcCreateInStoreSessionResult.FeatureNotEnabledOrMissingPermission)
            404 -> Success(QrcCreateInStoreSessionResult.MerchantNotFound)
            409 -> Success(QrcCreateInStoreSessionResult.ActivationNotCompleted)
            // A 422 whose violations include `BLANK_PRODUCT_NAME` gets its own result; every other
            // 422 is an input format error.
            422 -> when {
                toViolations().contains("BLANK_PRODUCT_NAME") ->
                    Success(QrcCreateInStoreSessionResult.NoProductName)
                else ->
                    Success(QrcCreateInStoreSessionResult.InvalidInputFormat)
            }
            in 400..499 -> Success(QrcCreateInStoreSessionResult.SellerDataError)
            else -> Success(QrcCreateInStoreSessionResult.BackendError)
        }
    }
}

//endregion

//region CheckActivation

internal fun Response.toCheckActivationResult(): Result<QrcCheckActivationResult, Throwable> {
    // Both timeout codes, 408 and 504, map to `Retry`. Any other 4xx, e.g. 409, gives
    // `SellerDataError`, and any other code gives `BackendError`.
    return when (code) {
        204 -> Success(QrcCheckActivationResult.Activated)
        403 -> Success(QrcCheckActivationResult.FeatureNotEnabled)
        404 -> Success(QrcCheckActivationResult.NotFound)
        408 -> Success(QrcCheckActivationResult.Retry)
        504 -> Success(QrcCheckActivationResult.Retry)
        in 400..499 -> Success(QrcCheckActivationResult.SellerDataError)
        else -> Success(QrcCheckActivationResult.BackendError)
    }
}

//endregion

//region GetActivationState

internal fun Response.toGetActivationStateResult(): Result<QrcActivationStateResult, Throwable> {
    // Only 204 and 409 carry meaning here; every other code, including other 2xx codes, gives
    // `UnknownCode`.
    return when (code) {
        204 -> Success(QrcActivationStateResult.Activated)
        409 -> Success(QrcActivationStateResult.NotActivated)
        else -> Success(QrcActivationStateResult.UnknownCode)
    }
}

//endregion

//region CancelInStoreSession

internal fun Response.toCancelInStoreSessionResult(): Result<QrcCancelInStoreSessionResult, Throwable> {
    // 201 is the only code treated as a successful cancel.
    return when (code) {
        201 -> Success(QrcCancelInStoreSessionResult.SessionCancelled)
        403 -> Success(QrcCancelInStoreSessionResult.FeatureNotEnabledOrMissingPermission)
        404 -> Success(QrcCancelInStoreSessionResult.NotFound)
        else -> Success(QrcCancelInStoreSessionResult.UnknownCode)
    }
}

//endregion

//region GetInStoreSession

internal fun Response.toInStoreSessionResult(): Result<QrcGetInStoreSessionResult, Throwable> {
    val responseBodyOrNull = body
    val responseCode = code

    // A 200 with no body is not in `400..499`, so it falls through to `BackendError`. When the
    // payment cannot be parsed, the `Failure` is returned as it is rather than being mapped to a
    // result type.
    return if (responseCode == 200 && responseBodyOrNull != null) {
        when (val paymentResult = responseBodyOrNull.toQrcPayment()) {
            is Success -> Success(QrcGetInStoreSessionResult.Completed(paymentResult.value))
            is Failure -> paymentResult
        }
    } else {
        when (responseCode) {
            403 -> Success(QrcGetInStoreSessionResult.FeatureNotEnabledOrMissingPermission)
            404 -> Success(QrcGetInStoreSessionResult.NotFound)
            in 400..499 -> Success(QrcGetInStoreSessionResult.SellerDataError)
            else -> Success(QrcGetInStoreSessionResult.BackendError)
        }
    }
}

//endregion

//region RefundPayment

internal fun Response.toRefundPaymentResult(): Result<QrcRefundPaymentResult, Throwable> {
    val responseBodyOrNull = body
    val responseCode = code

    // A 200 with no body falls to the `else` branch and becomes `TechnicalError`.
    return if (responseCode == 200 && responseBodyOrNull != null) {
        when (val paymentResult = responseBodyOrNull.toQrcPayment()) {
            is Success -> Success(QrcRefundPaymentResult.Completed(paymentResult.value))
            is Failure -> paymentResult
        }
    } else {
        when (responseCode) {
            // Only a 400 has its body inspected for a specific reason; a 400 without a body is a
            // `TechnicalError`.
            400 ->
                responseBodyOrNull
                    ?.run { Success(QrcRefundPaymentResult.Failed(toRefundFailureReason())) }
                    ?: Success(QrcRefundPaymentResult.Failed(RefundFailureReason.TechnicalError()))
            404 ->
                Success(QrcRefundPaymentResult.Failed(RefundFailureReason.NotFound()))
            else ->
                Success(QrcRefundPaymentResult.Failed(RefundFailureReason.TechnicalError()))
        }
    }
}

/**
 * `get` throws when `error` is absent, and `runCatching` turns that throw into null, which gives
 * `TechnicalError`. A non-string `error` value never equals any constant. The acquirer block and
 * the generic failure both map to `Failed`.
 */
private fun ResponseBody.toRefundFailureReason(): RefundFailureReason {
    val bodyError = runCatching {
        JSONObject(string()).get("error")
    }.getOrNull()

    return when (bodyError) {
        REFUND_RESULT_ALREADY_REFUNDED -> RefundFailureReason.AlreadyRefunded()
        REFUND_RESULT_BLOCKED_BY_ACQUIRER -> RefundFailureReason.Failed()
        REFUND_RESULT_EXPIRED -> RefundFailureReason.RefundExpired()
        REFUND_RESULT_FAILED -> RefundFailureReason.Failed()
        REFUND_RESULT_INSUFFICIENT_FUNDS -> RefundFailureReason.InsufficientFunds()
        REFUND_RESULT_INTERNAL_ERROR -> RefundFailureReason.TechnicalError()
        REFUND_RESULT_INVALID_TOKEN -> RefundFailureReason.NotAuthorized()
        REFUND_RESULT_PARTIAL_NOT_ALLOWED -> RefundFailureReason.PartialRefundNotSupported()
        REFUND_RESULT_TOO_HIGH -> RefundFailureReason.AmountTooHigh()
        else -> RefundFailureReason.TechnicalError()
    }
}

//endregion

//region RefundPaymentRetrieve

internal fun Result<QrcGetInStoreSessionResult, Throwable>.toQrcRefundPaymentResult():
    Result<QrcRetrievePaymentResult, Throwable> = when (this) {
    is Success -> {
        // `Completed` keeps its payment; every other session outcome becomes `Failed` with a
        // retrieve reason. A `Failure` is passed on unchanged.
        Success(
            when (val value = value) {
                is QrcGetInStoreSessionResult.Completed -> QrcRetrievePaymentResult.Completed(
                    value.payment
                )
                else -> QrcRetrievePaymentResult.Failed(value.toRetrieveFailureReason())
            }
        )
    }
    is Failure -> this
}

/**
 * `Completed` is unreachable from the caller above, which handles it first, so the branch asserts
 * instead of mapping. Both the permission error and `SellerDataError` map to `NotAuthorized`.
 */
private fun QrcGetInStoreSessionResult.toRetrieveFailureReason(): RetrieveFailureReason {
    return when (this) {
        is QrcGetInStoreSessionResult.BackendError -> RetrieveFailureReason.TechnicalError()
        is QrcGetInStoreSessionResult.Completed -> throw AssertionError()
        is QrcGetInStoreSessionResult.FeatureNotEnabledOrMissingPermission -> RetrieveFailureReason.NotAuthorized()
        is QrcGetInStoreSessionResult.NotFound -> RetrieveFailureReason.NotFound()
        is QrcGetInStoreSessionResult.SellerDataError -> RetrieveFailureReason.NotAuthorized()
    }
}

/**
 * A one-to-one mapping. `NetworkError` and `NotAuthenticated` are never produced by
 * `toRetrieveFailureReason`, but the exhaustive `when` still requires them.
 */
fun RetrieveFailureReason.toRefundFailureReason(): RefundFailureReason {
    return when (this) {
        is RetrieveFailureReason.TechnicalError -> RefundFailureReason.TechnicalError()
        is RetrieveFailureReason.NetworkError -> RefundFailureReason.NetworkError()
        is RetrieveFailureReason.NotAuthorized -> RefundFailureReason.NotAuthorized()
        is RetrieveFailureReason.NotFound -> RefundFailureReason.NotFound()
        is RetrieveFailureReason.NotAuthenticated -> RefundFailureReason.NotAuthenticated()
    }
}

/**
 * Serialises the object's JSON text as a UTF-8 body with the JSON media type.
 */
internal fun JSONObject.toRequestBody(): RequestBody {
    val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
    return toString().toRequestBody(jsonMediaType)
}

//endregion
