/*
 * Scans barcodes with the back camera and returns the first one detected to the calling activity.
 * onCreate reads the BarcodeData request from the intent and builds a detector limited to its
 * formats, wired through BarcodeTrackerFactory so detections reach onBarcodeDetected. The camera
 * preview is started in onResume, stopped in onPause and released in onDestroy. A detection puts
 * the raw value and the same BarcodeData into a RESULT_OK intent and finishes the activity.
 */
package com.brarilio.ui.barcode

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.brarilio.R
import com.brarilio.transport.controllers.barcodes.BarcodeTrackerFactory
import com.brarilio.transport.controllers.barcodes.CustomBarcodeTracker

class BarcodeCaptureActivity : AppCompatActivity(), CustomBarcodeTracker.BarcodeUpdateListener {

    private lateinit var barcodeData: BarcodeData
    private var cameraSource: CameraSource? = null

    /**
     * With no types in the request, every format is scanned.
     */
    private val barcodeTypes : IntArray
        get() = barcodeData.types ?: intArrayOf(Barcode.ALL_FORMATS)

    companion object {
        const val KEY_BARCODE = "Barcode"
        const val KEY_BARCODE_DATA = "BarcodeData"
        const val SUCCESS = 0
        const val requestPermissionCode = 1
    }

    private fun answerBarcode(barcode: String) {
        val dataIntent = Intent()
        dataIntent.putExtra(KEY_BARCODE, barcode)
        // The request's BarcodeData is sent back with the value, so the caller receives the
        // settings it asked with.
        dataIntent.putExtra(KEY_BARCODE_DATA, barcodeData)
        setResult(RESULT_OK, dataIntent)
        finish()
    }

    // BarcodeUpdateListener

    override fun onBarcodeDetected(barcode: Barcode) {
        answerBarcode(barcode.rawValue)
    }

    // Activity generic override's

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the extra, the layout and camera source are never created, so startCameraSource
        // later finds cameraSource null and starts nothing.
        val barData = intent.getParcelableExtra<BarcodeData?>(KEY_BARCODE_DATA) ?: return
        barcodeData = barData

        setContentView(R.layout.activity_barcode_capture)
        createCameraSource()
    }

    private fun createCameraSource() {
        // The format flags are OR-ed into one mask, so two formats give a mask accepting either;
        // the array must not be empty, since reduce has no starting value.
        val barcodeDetector = BarcodeDetector
                .Builder(applicationContext)
                .setBarcodeFormats(
                    barcodeTypes.reduce { mask, value ->
                        mask or value
                    }
                )
                .build()
        val barcodeFactory = BarcodeTrackerFactory(this)
        barcodeDetector.setProcessor(MultiProcessor.Builder(barcodeFactory).build())

        if (!barcodeDetector.isOperational) {
            // queries the sticky low-storage broadcast; the result is not used
            val lowStorageFilter = IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)
            registerReceiver(null, lowStorageFilter)
        }

        // Runs the detector on back-camera frames at a requested 15 frames per second, with
        // autofocus.
        cameraSource = CameraSource.Builder(applicationContext, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .setRequestedFps(15.0f)
                .build()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // When the request made with requestPermissionCode is granted, a new camera source is
            // built; the preview is started by startCameraSource on resume.
            requestPermissionCode -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createCameraSource()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun startCameraSource() {
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext)
        // Without Google Play services the camera is not started and only a toast is shown.
        if (code != ConnectionResult.SUCCESS) {
            Toast.makeText(applicationContext, "Google services are not available", Toast.LENGTH_LONG).show()
            return
        }

        val ss = cameraSource ?: return
        try {
            val preview = findViewById<View?>(R.id.preview) as CameraSourcePreview?
            preview?.start(ss)
        } catch (e: Exception) {
            // If the preview fails to start, the camera source is released.
            cameraSource?.release()
        }

    }

    override fun onResume() {
        super.onResume()
        startCameraSource()
    }

    override fun onPause() {
        super.onPause()
        (findViewById<View>(R.id.preview) as CameraSourcePreview?)?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        (findViewById<View>(R.id.preview) as CameraSourcePreview?)?.release()
    }
}
