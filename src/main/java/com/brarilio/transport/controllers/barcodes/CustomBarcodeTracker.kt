/*
 * Forwards each barcode that the vision tracker reports as newly seen to a listener taken from the
 * constructing context, so an activity implementing BarcodeUpdateListener receives every new
 * detection.
 */
package com.brarilio.transport.controllers.barcodes

import android.content.Context
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

class CustomBarcodeTracker(
    context: Context
) : Tracker<Barcode>() {

    lateinit var barcodeUpdateListener: BarcodeUpdateListener

    /**
     * The listener is only assigned when the context implements BarcodeUpdateListener, and
     * onNewItem reads it unconditionally, so the context passed in must implement it.
     */
    init {
        if (context is BarcodeUpdateListener) {
            barcodeUpdateListener = context as BarcodeUpdateListener
        }
    }

    override fun onNewItem(id: Int, item: Barcode) {
        super.onNewItem(id, item)
        barcodeUpdateListener.onBarcodeDetected(item)
    }

    interface BarcodeUpdateListener {
        fun onBarcodeDetected(barcode: Barcode)
    }
}
