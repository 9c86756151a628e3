/*
 * Asks the system to open a link through an ACTION_VIEW intent, logging and returning false if
 * starting the activity throws.
 */
package com.brarilio.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

fun Context.openExternalLink(link: String): Boolean {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        return true
    } catch (e: Exception) {
        Log.e("BrowserHelper", "Exception while openLinkInBrowser: $e")
    }
    return false

}
