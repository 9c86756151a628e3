package com.zalsavel.payments.android.ui.payment

import androidx.appcompat.app.AlertDialog

import com.zalsavel.payments.android.ui.R

/** Configures the builder as a non-cancelable prompt confirming payment cancellation. */
internal fun AlertDialog.Builder.cancelPaymentPrompt(
    onPositive: () -> Unit,
    onNegative: () -> Unit
): AlertDialog.Builder {
    setMessage(context.getString(R.string.cancel_purchase_text))
    // The negative callback runs before dismissal, while the positive one runs after it.
    setNegativeButton(context.getString(R.string.no)) { dialog, _ ->
        onNegative()
        dialog.dismiss()
    }
    setPositiveButton(context.getString(R.string.yes)) { dialog, _ ->
        dialog.dismiss()
        onPositive()
    }
    // Back press and outside touches cannot close the prompt, so one of the two buttons must be
    // chosen.
    setCancelable(false)
    return this
}
