package com.zalsavel.payments.android.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

/** Runs the SDK while the app is in the foreground: start on ON_START, stop on ON_STOP. */
class SdkLifecycle(private val sdk: ZalsaVelSDK) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) = sdk.start()

    override fun onStop(owner: LifecycleOwner) = sdk.stop()
}
