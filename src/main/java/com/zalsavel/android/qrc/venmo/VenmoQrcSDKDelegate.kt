package com.zalsavel.android.qrc.venmo

import com.zalsavel.android.qrc.activation.QrcActivationManagerInternal
import com.zalsavel.android.qrc.transaction.QrcTransactionManagerInternal

/** The managers an initialised VenmoQrcSDK hands out. */
internal class VenmoQrcSDKDelegate(
    val transactionManager: QrcTransactionManagerInternal,
    val activationManager: QrcActivationManagerInternal
)
