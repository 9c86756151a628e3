package com.brarilio.transport.controllers.barcodes

import android.content.Context
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

/**
 * Gives each barcode the detector finds its own tracker, which reports it to the context.
 */
class BarcodeTrackerFactory(private val context: Context) : MultiProcessor.Factory<Barcode> {
    override fun create(barcode: Barcode): Tracker<Barcode> = CustomBarcodeTracker(context)
}
