/*
 * The three outcomes of Bluetooth.bondWith, each a singleton whose toString gives its name.
 */
package com.zalsavel.payments.android.bluetooth

sealed class BondResult {
    object Bonded : BondResult() {
        override fun toString() = "Bonded"
    }

    object AlreadyBonded : BondResult() {
        override fun toString() = "AlreadyBonded"
    }

    object Failed : BondResult() {
        override fun toString() = "Failed"
    }
}
