/*
 * The camera start waits on two flags set from opposite sides: start stores the source and sets
 * startRequested, surfaceCreated sets surfaceAvailable, and whichever of the two comes second
 * starts the source through startIfReady. An error from the start inside the surface callback is
 * logged, while one from start reaches its caller.
 */
package com.brarilio.ui.barcode

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import com.google.android.gms.vision.CameraSource

/**
 * Shows the camera preview in a SurfaceView. The camera source starts once both start was called
 * and the surface exists.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    private val surfaceView = SurfaceView(context)
    private var cameraSource: CameraSource? = null
    private var startRequested = false
    private var surfaceAvailable = false

    init {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceAvailable = true
                try {
                    startIfReady()
                } catch (e: Exception) {
                    Log.e("CameraSourcePreview", "Could not start camera source.", e)
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceAvailable = false
            }
        })
        addView(surfaceView)
    }

    @Throws(java.io.IOException::class, SecurityException::class)
    fun start(cameraSource: CameraSource) {
        this.cameraSource = cameraSource
        startRequested = true
        startIfReady()
    }

    fun stop() {
        cameraSource?.stop()
    }

    fun release() {
        cameraSource?.release()
        // With no source, startIfReady returns at once until start supplies a new one.
        cameraSource = null
    }

    private fun startIfReady() {
        val source = cameraSource ?: return
        if (startRequested && surfaceAvailable) {
            source.start(surfaceView.holder)
            // Clearing the request means a recreated surface does not restart the camera on its
            // own; start must be called again.
            startRequested = false
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Each child is laid out at the view's own origin, e.g. bounds 10 to 310 across give a
        // child 300 wide starting at 0.
        for (i in 0 until childCount) {
            getChildAt(i).layout(0, 0, right - left, bottom - top)
        }
    }
}
