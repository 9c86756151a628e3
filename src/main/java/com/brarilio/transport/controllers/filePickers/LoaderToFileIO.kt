/*
 * Uploads one file as a multipart form to the host that HostSettings resolves, and turns the
 * outcome into an error_code and error_text map instead of throwing.
 */
package com.brarilio.transport.controllers.filePickers

import com.brarilio.helpers.HostSettings
import com.brarilio.transport.controllers.JSRequest
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

/**
 * This is a getter, so the URL is resolved through HostSettings again on each upload.
 */
private val SERVER_URL get() = HostSettings.url("https://file.io/?expires=1w")

object LoaderToFileIO {

    fun loadToFileIO(fileName: String, fileBody: RequestBody): Map<String, Any?> {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", fileName, fileBody)
            .build()

        val request = Request.Builder()
            .url(SERVER_URL)
            .post(body)
            .build()
        return try {
            // execute blocks the calling thread until the response arrives, and the body text
            // becomes error_text whether or not the status is successful.
            val response = JSRequest.sharedClient.newCall(request).execute()
            val answerFromServer = response.body?.string() ?: "No response body"
            mapOf("error_code" to (if (response.isSuccessful) 0 else 1), "error_text" to answerFromServer)
        } catch (ex: Exception) {
            // Network and I/O exceptions become error_code 1 instead of propagating to the caller.
            mapOf("error_code" to 1, "error_text" to (ex.message ?: ex.toString()))
        }
    }
}
