/*
 * Logs the start of USB discovery and passes the context and transport to the Star printer
 * searcher.
 */
package com.brarilio.transport.controllers.finder

import android.content.Context
import android.util.Log
import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.printers.star.StarSearcher

object UsbFinder {
    fun searchUsbDevices(context: Context, transport: Transport) {
        Log.i("SEARCH_USB", "Start searching USB devices")
        StarSearcher.searchUsbStars(context, transport)
    }
}
