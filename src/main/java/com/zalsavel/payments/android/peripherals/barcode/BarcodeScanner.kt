/*
 * Holds the barcode-scanner logger and a pure reducer for the manager's state: each action maps
 * the current state to a new one, and the reducer never produces a HasBarcodeScanners with an
 * empty list.
 */
package com.zalsavel.payments.android.peripherals.barcode

import com.zalsavel.android.commons.util.Log

/**
 * [Barcode scanner][BarcodeScanner] logger, based on [Log]
 */
public val Log.Companion.BarcodeScanner: Log by lazy { barcodeScannerInitializer() }

/**
 * Dispatches to the overload for the concrete action type; each new action subtype needs a branch
 * here.
 */
internal fun BarcodeScannerManager.Action.reduce(current: BarcodeScannerManager.State): BarcodeScannerManager.State =
    when (this) {
        is BarcodeScannerManager.Action.AddBarcodeScanner -> reduce(current)
        is BarcodeScannerManager.Action.RemoveBarcodeScanner -> reduce(current)
    }

private fun BarcodeScannerManager.Action.AddBarcodeScanner.reduce(current: BarcodeScannerManager.State): BarcodeScannerManager.State =
    when (current) {
        is BarcodeScannerManager.State.Empty -> BarcodeScannerManager.State.HasBarcodeScanners(listOf(scanner))
        is BarcodeScannerManager.State.HasBarcodeScanners -> {
            // A scanner whose id is already listed is ignored and the same state instance is
            // returned, so the first registration wins.
            if (current.scanners.none { it.id == scanner.id })
                BarcodeScannerManager.State.HasBarcodeScanners(current.scanners + scanner)
            else
                current
        }
    }

private fun BarcodeScannerManager.Action.RemoveBarcodeScanner.reduce(current: BarcodeScannerManager.State): BarcodeScannerManager.State =
    when (current) {
        is BarcodeScannerManager.State.Empty -> current
        is BarcodeScannerManager.State.HasBarcodeScanners -> {
            val list = current.scanners.filter { it.id != scannerId }
            // Removing the last scanner collapses to Empty; an unknown id still yields a new
            // HasBarcodeScanners with identical contents.
            if (list.isEmpty()) {
                BarcodeScannerManager.State.Empty
            } else {
                BarcodeScannerManager.State.HasBarcodeScanners(list)
            }
        }
    }
