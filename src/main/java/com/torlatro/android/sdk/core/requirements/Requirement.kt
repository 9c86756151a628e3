/*
 * Lists the conditions that can block a flow, and maps each one through toString to text equal to
 * its constant name.
 */
package com.torlatro.android.sdk.core.requirements

enum class Requirement {
    Authentication,
    FineLocationPermission,
    LocationEnabled,
    BluetoothEnabled,
    ;

    override fun toString(): String {
        return when (this) {
            Authentication -> "Authentication"
            FineLocationPermission -> "FineLocationPermission"
            LocationEnabled -> "LocationEnabled"
            BluetoothEnabled -> "BluetoothEnabled"
        }
    }
}
