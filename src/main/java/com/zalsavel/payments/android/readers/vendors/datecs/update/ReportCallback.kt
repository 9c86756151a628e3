/*
 * Logs the outcome of an update progress report request and does nothing else. Transport failures
 * are logged as errors, and HTTP replies are logged at debug level.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.util.Log
import java.io.IOException

/**
 * Software update progress report callback
 */
internal class ReportCallback(private val logger: Log) : NetworkClient.Callback {

    override fun onFailure(e: IOException) {
        logger.e("Request failed", e)
    }

    override fun onResponse(response: NetworkClient.Response) {
        // A successful reply logs its body, which can be null; otherwise only the HTTP code is
        // logged.
        if (response.isSuccessful) {
            logger.d("App <- Backend ${response.body()}")
        } else {
            logger.d("App <- Backend http code: ${response.code}")
        }
    }
}
