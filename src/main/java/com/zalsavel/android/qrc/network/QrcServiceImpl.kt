/*
 * Sends each QRC backend call as an asynchronous OkHttp request on the given client. Most requests
 * target paths appended to serviceUrlPlaceholder. The exceptions are checkActivation and
 * getInStoreSessionResult, which use a caller-supplied ack URL as is, and the refund, which uses a
 * fixed host. An IOException from the transport reaches the callback as Failure. Any received
 * response, whatever its status code, is passed to the matching to...Result extension, and that
 * value goes to the callback. Both paths run on OkHttp's dispatcher thread, not the caller's.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcCoordinates
import com.zalsavel.android.qrc.model.toJSONObject
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.Currency

/**
 * serviceType is sent as the type field when onboarding. Paths are joined to serviceUrlPlaceholder
 * with a leading slash, so a base B yields B/payment.
 */
internal class QrcServiceImpl(private val serviceUrlPlaceholder: String, private val serviceType: String, private val httpClient: OkHttpClient) : QrcService {

    override fun activateOrganization(coordinates : QrcCoordinates, callback: Callback<QrcActivateOrganizationResult, Throwable>) {
        // putOpt leaves out a key whose value is null instead of throwing.
        val requestBody = JSONObject().apply {
            putOpt("coordinates", coordinates.toJSONObject())
            putOpt("type", serviceType)
        }
        val request = Request.Builder()
            .method("POST", requestBody.toRequestBody())
            .url("$serviceUrlPlaceholder/onboarding/onboard/self")
            .build()
        httpClient.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toActivateOrganizationResult())
            }
        })
    }

    /**
     * id goes into the path as given. A DELETE needs no body, so null is passed.
     */
    override fun cancelInStoreSession(id: String, callback: Callback<QrcCancelInStoreSessionResult, Throwable>) {
        val request = Request.Builder()
            .method("DELETE", null)
            .url("$serviceUrlPlaceholder/payment/$id")
            .build()

        httpClient.newCall(request).enqueue(object: okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toCancelInStoreSessionResult())
            }
        })
    }

    /**
     * ack must be an absolute http or https URL. Otherwise Request.Builder.url throws
     * IllegalArgumentException on the caller's thread, before anything is enqueued.
     */
    override fun checkActivation(ack: String, callback: Callback<QrcCheckActivationResult, Throwable>) {
        val request = Request.Builder()
            .method("GET", null)
            .url(ack)
            .build()
        httpClient.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toCheckActivationResult())
            }
        })
    }

    override fun createInStoreSession(checkout: QrcCheckout, coordinates: QrcCoordinates, currency: Currency, callback: Callback<QrcCreateInStoreSessionResult, Throwable>) {

        // Coordinates and currency are folded into the checkout's JSON by its toJSONObject
        // extension.
        val requestBody = checkout.toJSONObject(coordinates, currency).toRequestBody()
        val request = Request.Builder()
            .method("POST", requestBody)
            .url("$serviceUrlPlaceholder/payment")
            .build()

        httpClient.newCall(request).enqueue(object: okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toCreateInStoreSessionResult())
            }
        })
    }

    /**
     * organization is inserted as a raw path segment.
     */
    override fun getActivationState(organization: String, callback: Callback<QrcActivationStateResult, Throwable>) {
        val request = Request.Builder()
                .method("GET", null)
                .url("$serviceUrlPlaceholder/onboarding/$organization")
                .build()

        httpClient.newCall(request).enqueue(object: okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toGetActivationStateResult())
            }
        })
    }

    override fun getInStoreSessionResult(ack: String, callback: Callback<QrcGetInStoreSessionResult, Throwable>) {
        // OkHttp rejects POST with a null body, so an empty JSON object is sent instead.
        val emptyJsonRequestBody = JSONObject().toRequestBody()
        val request = Request.Builder()
                .method("POST", emptyJsonRequestBody)
                .url(ack)
                .build()
        httpClient.newCall(request).enqueue(object: okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toInStoreSessionResult())
            }
        })
    }


    /**
     * amount is written as a JSON number, for example {"amount":1500}. The request is tagged with
     * Scope.Refund, so interceptors can read it via request.tag(Scope::class.java). Its URL uses
     * the fixed qrc_service host instead of serviceUrlPlaceholder.
     */
    override fun refundPaymentByReference(paymentUuid: String, amount: Long, callback: Callback<QrcRefundPaymentResult, Throwable>) {
        val request = Request.Builder()
                .method("POST", JSONObject().apply {
                    put("amount", amount)
                }.toRequestBody())
                .tag(Scope::class.java, Scope.Refund)
                .url("https://qrc_service/payments/$paymentUuid/refund".toHttpUrl())
                .build()

        httpClient.newCall(request).enqueue(object: okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toRefundPaymentResult())
            }
        })
    }

    override fun retrievePaymentByReference(reference: String, callback: Callback<QrcRetrievePaymentResult, Throwable>) {
        // addQueryParameter percent-encodes the reference, so "a b&c" becomes
        // sdkPaymentReference=a%20b%26c.
        val request = Request.Builder()
                .method("GET", null)
                .url("$serviceUrlPlaceholder/payment".toHttpUrl().newBuilder()
                        .addQueryParameter("sdkPaymentReference", reference)
                        .build())
                .build()

        httpClient.newCall(request).enqueue(object: okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is parsed with the same conversion as an in-store session result,
                // then mapped to the refund result type.
                callback(response.toInStoreSessionResult().toQrcRefundPaymentResult())
            }
        })
    }
}
