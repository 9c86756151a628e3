package com.zalsavel.android.qrc.venmo.ui.payment

import android.content.Context
import com.zalsavel.android.qrc.ui.payment.CachedQrCodeGenerator
import com.zalsavel.android.qrc.venmo.sdk.R

/** The Venmo QR code, with the Venmo logo in its middle. */
class VenmoCachedQrCodeGenerator(context: Context) : CachedQrCodeGenerator(context, R.drawable.venmo_qrc_logo)
