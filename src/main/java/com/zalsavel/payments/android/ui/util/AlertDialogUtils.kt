/*
 * Shows an AlertDialog and adds a lifecycle observer for the given owner, removing that observer
 * again when the dialog is dismissed.
 */
package com.zalsavel.payments.android.ui.util

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner

fun AlertDialog.Builder.show(lifecycleOwner: LifecycleOwner) {
    create().show(lifecycleOwner)
}

fun AlertDialog.show(lifecycleOwner: LifecycleOwner) {
    val observer = AlertDialogLifecycleObserver(this)
    setOnDismissListener {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
    show()
    lifecycleOwner.lifecycle.addObserver(observer)
}
