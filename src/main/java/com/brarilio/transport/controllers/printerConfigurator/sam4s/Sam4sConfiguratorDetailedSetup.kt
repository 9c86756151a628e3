/*
 * Raises a Sam4s printer's receive buffer through its web interface with two chained form posts.
 * configure enqueues a login POST, and only a successful login response enqueues the SETVALUE post
 * with recv_buf=64. Every failure path stores an exception in result and clears awaitingResult, as
 * does the final response. The calling thread polls that flag, so configure blocks until the chain
 * ends and returns null on success or the recorded exception.
 */
package com.brarilio.transport.controllers.printerConfigurator.sam4s

import com.brarilio.transport.controllers.JSRequest
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class Sam4sConfiguratorDetailedSetup {

    companion object {
        private const val LOGIN_URL = "http://%s/LOGIN.CGI"
        private const val SET_VALUE_URL = "http://%s/SETVALUE.CGI"
        private const val loginContent = "password=0821&btn1=Login"
        private const val setValuesContent = "recv_buf=64"
        private val mediaType = "application/x-www-form-urlencoded"

        private val TIMEOUT = 5L
    }

    @Throws(InterruptedException::class)
    fun configure(ip: String): Exception? {
        var result: Exception? = null
        var awaitingResult = true
        // newBuilder shares the base client's pool and dispatcher while setting all three timeouts
        // to 5 seconds, so a silent printer ends the wait through onFailure instead of hanging.
        val client: OkHttpClient = JSRequest.sharedClient.newBuilder()
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .build()

        // The !! throws before any request is sent if the formatted text is not a valid HTTP URL.
        val setValuesUrl = String.format(SET_VALUE_URL, ip).toHttpUrlOrNull()!!
        val setValuesBody = RequestBody.create(mediaType.toMediaTypeOrNull(), setValuesContent)
        val setValuesRequest = Request.Builder()
                .url(setValuesUrl)
                .post(setValuesBody)
                .build()
        // Declared before the login callback because that callback's onResponse enqueues this
        // request with it.
        val setValuesCallback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                result = e
                awaitingResult = false
            }

            override fun onResponse(call: Call, response: Response) {
                // A successful response leaves result null, which configure returns as success.
                if (!response.isSuccessful) result = Exception("Cannot set value to Sam4s: ${response.body?.string()}")
                awaitingResult = false
            }
        }

        val loginUrl = String.format(LOGIN_URL, ip).toHttpUrlOrNull()!!
        val loginBody = RequestBody.create(mediaType.toMediaTypeOrNull(), loginContent)
        val loginRequest = Request.Builder()
                .url(loginUrl)
                .post(loginBody)
                .build()
        val loginCallback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                result = e
                awaitingResult = false
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // awaitingResult stays true here, since the SETVALUE callback is the one that
                    // ends the wait.
                    client.newCall(setValuesRequest).enqueue(setValuesCallback)
                } else {
                    result = Exception("Cannot login to Sam4s: : ${response.body?.string()}")
                    awaitingResult = false
                }
            }
        }

        client.newCall(loginRequest).enqueue(loginCallback)

        // The flag is checked before sleeping, so configure takes at least one second and returns
        // up to a second after the last callback.
        while(awaitingResult) { Thread.sleep(1_000) }

        return result
    }
}
