package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import com.zalsavel.payments.android.readers.storage.Update
import java.io.IOException

/**
 * Software update process initiation response callback
 */
internal class FetchCallback(
    private val logger: Log,
    private val onFetched: (Update) -> Unit,
    private val onFailed: (UpdateReaderError) -> Unit,
    private val hash: String,
    private val responseParser: ResponseParser = ResponseParser.create()
) : NetworkClient.Callback {

    override fun onFailure(e: IOException) {
        logger.e("Request failed", e)
        onFailed(UpdateReaderError.NetworkError)
    }

    override fun onResponse(response: NetworkClient.Response) {

        // Every exit path below calls onFailed or onFetched exactly once.
        try {

            //bail if response is not successful
            if (!response.isSuccessful) {
                logger.d("App <- Backend http code: ${response.code}")
                onFailed(UpdateReaderError.BackendError)
                return
            }

            //get the body
            val body = response.body()

            //bail if body is empty
            if (body == null || body.isEmpty()) {
                logger.d("Response has no body")
                onFailed(UpdateReaderError.EmptyResponse)
                return
            }

            // Parsing may throw IOException, which is caught below and reported as NetworkError.
            val parsedResponse = responseParser.parse(body)
            //if response status code is not 200 bail
            if (parsedResponse.status != 200) {
                logger.d("Response status: ${parsedResponse.status}")
                onFailed(UpdateReaderError.BackendError)
                //evict url if server is down
                if (parsedResponse.status in 500..599) {
                    // Only a 5xx status evicts the URL. Other non-200 statuses keep it and report
                    // BackendError.
                    response.invalidateUrl()
                }
                return
            }

            //bail if there is no payload
            if (!parsedResponse.hasPayload) {
                logger.d("Response has no payload")
                onFailed(UpdateReaderError.EmptyPayload)
                return
            }

            val payload = parsedResponse.payload(UpdatePayloadParser())

            //bail if not in supported state
            if (payload.state != "ISSUE_READER_COMMAND") {
                logger.d("Protocol state not supported: ${payload.state}")
                onFailed(UpdateReaderError.UnsupportedConversation)
                return
            }

            //bail if don't have any commands
            if (payload.commands.isEmpty()) {
                logger.d("Update commands empty ")
                onFailed(UpdateReaderError.EmptyCommands)
                return
            }

            //now everything is ok, so lets notify about successfully fetched update commands
            //and supply software update process to continue to next stage
            payload.context?.takeIf { it.isNotEmpty() }?.let { context ->
                onFetched(Update(context, payload.commands, hash))
            } ?: run {
                //bail if we don't have any context
                //because we have some commands but no context, this is the error
                logger.d("Update context empty ")
                // A null context and an empty one both end here, even when commands are present.
                onFailed(UpdateReaderError.EmptyContext)
            }

        } catch (e: IOException) {
            logger.e("Response processing failed", e)
            onFailed(UpdateReaderError.NetworkError)
        }
    }
}
