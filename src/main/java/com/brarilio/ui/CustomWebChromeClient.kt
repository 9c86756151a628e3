/*
 * Opens the system file picker when a page in the WebView asks for files, and hands the chosen
 * URIs back to the page. onShowFileChooser builds an intent from the WebView's parameters, starts
 * it on the activity under RC_PICK_FILE and keeps the page's callback in savedFilePathCallback.
 * The activity result must then be passed to processFilePickerResult, which answers that stored
 * callback with the chosen URIs or with an empty array.
 */
package com.brarilio.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class CustomWebChromeClient(
    private val activity: MainActivity
) : WebChromeClient() {

    companion object {
        const val RC_PICK_FILE = 955
    }

    // kept to deliver the picked files in processFilePickerResult
    private var savedFilePathCallback: ValueCallback<Array<Uri>>? = null

    /** showFileChooser with a plain GET_CONTENT intent  */
    private fun showFileChooserOld(): Boolean {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            .setType("*/*")

        activity.startActivityForResult(intent, RC_PICK_FILE)
        return true
    }

    /** setMimeTypes as an extra when more than one type is accepted, else a single MIME type (not a file extension) as the type  */
    private fun Intent.setMimeTypes(mimeTypes: Array<String?>): Intent {
        if (mimeTypes.size > 1) {
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        } else if (mimeTypes.size == 1 && mimeTypes[0]?.contains('/') == true) {
            setType(mimeTypes[0])
        }

        return this
    }

    /** showFileChooser based on the WebView's FileChooserParams  */
    private fun showFileChooserNew(fileChooserParams: FileChooserParams): Boolean {
        val multiple = (fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE)

        val intent = fileChooserParams.createIntent()
            .setType("*/*")
            .setMimeTypes(fileChooserParams.acceptTypes)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)

        activity.startActivityForResult(intent, RC_PICK_FILE)
        return true
    }

    override fun onShowFileChooser(
        webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        if (webView == null || filePathCallback == null || fileChooserParams == null) {
            return super.onShowFileChooser(
                webView, filePathCallback,
                fileChooserParams
            )
        }
        // The callback is stored only after the picker has started; if starting fails, the page
        // gets an empty array so it is not left waiting, and returning true in both cases tells
        // the WebView this client owns the callback.
        try {
            showFileChooserNew(fileChooserParams)
            savedFilePathCallback = filePathCallback
        } catch (e: Exception) {
            filePathCallback.onReceiveValue(arrayOf())
        }
        return true
    }

    fun processFilePickerResult(resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            savedFilePathCallback?.onReceiveValue(arrayOf())
            return
        }

        val filePathCallback = savedFilePathCallback ?: return

        // clipData covers multiple selections; a single pick with only data goes through
        // parseResult, and a result with neither gives an empty array.
        val clipData = intent.clipData
        if (clipData != null) {
            val uris = ArrayList<Uri>()
            repeat(clipData.itemCount) { index ->
                uris.add(clipData.getItemAt(index).uri)
            }
            filePathCallback.onReceiveValue(uris.toTypedArray())
        } else {
            if (intent.data != null) {
                filePathCallback.onReceiveValue(
                    FileChooserParams.parseResult(
                        resultCode,
                        intent
                    )
                )
            } else {
                filePathCallback.onReceiveValue(arrayOf())
            }
        }
    }

}
