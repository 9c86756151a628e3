/*
 * Pushes a string into the web page by running JavaScript that hands it to
 * app.native.incomingMessage when that object exists.
 */
package com.brarilio.transport.future

import com.brarilio.helpers.WebViewHelper

object WebViewRedirector {
    private const val DATA_ANSWER = "if (app && app.native) { app.native.incomingMessage(%s) }"

    fun sendDataToWeb(data: String) {
        // The data goes into the script unquoted, so it must already be a JavaScript expression
        // such as JSON text.
        val request = String.format(DATA_ANSWER, data)
        WebViewHelper.evalJSWithResult(request, null)
    }
}
