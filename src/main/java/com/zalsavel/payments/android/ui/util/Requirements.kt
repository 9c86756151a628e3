/*
 * Turns an unmet reader Requirement into the matching system request. request picks one of three
 * paths: a runtime permission prompt with its own request code, a system intent (Bluetooth or
 * location), or the SDK login. Permission results come back to the calling fragment's
 * onRequestPermissionsResult, which forwards them here to be logged. AlertDialogLifecycleObserver
 * dismisses its dialog when the observed owner reaches onDestroy.
 */
package com.zalsavel.payments.android.ui.util

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

/**
 * Asks the user for one unmet reader requirement: the runtime permission, switching Bluetooth or
 * location on in the system screens, or logging in. The requirements checker notices the change.
 */
class RequirementRequestDispatcher(private val context: Context) {

    fun request(fragment: Fragment, requirement: Requirement) {
        when (requirement) {
            // Which Bluetooth permissions are asked for depends on the Android version; see
            // bluetoothPermissions.
            Requirement.BluetoothPermission -> fragment.requestPermissions(bluetoothPermissions(), REQUEST_BLUETOOTH_PERMISSION)
            Requirement.FineLocationPermission ->
                fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION_PERMISSION)
            // Opens the system prompt to switch Bluetooth on. No result is awaited here.
            Requirement.BluetoothEnabled -> fragment.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            Requirement.LocationEnabled -> fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            Requirement.Authentication -> ZalsaVelSDK.user.login(fragment.requireActivity())
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Logs each permission, its grant result and the request code.
        Log["RequirementRequestDispatcher"].d("Permissions ${permissions.joinToString()} result ${grantResults.joinToString()} ($requestCode)")
    }

    private fun bluetoothPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        }

    private companion object {
        /**
         * Separate codes keep Bluetooth and location permission results distinguishable from each
         * other and from other requests.
         */
        const val REQUEST_BLUETOOTH_PERMISSION = 0x5a1
        const val REQUEST_LOCATION_PERMISSION = 0x5a2
    }
}

/** Dismisses [dialog] when its lifecycle owner is destroyed, so no dialog outlives its screen. */
class AlertDialogLifecycleObserver(private val dialog: AlertDialog) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        dialog.dismiss()
    }
}
