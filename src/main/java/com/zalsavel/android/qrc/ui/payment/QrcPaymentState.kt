package com.zalsavel.android.qrc.ui.payment

import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.transaction.QrcTransaction
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.transaction.QrcTransactionInfo

/** What the payment screens show. */
sealed class QrcPaymentState {
    object Initial : QrcPaymentState()
    object Starting : QrcPaymentState()
    /** The screen's payment can't run (another one runs, or the manager isn't ready): it closes. */
    object Invalid : QrcPaymentState()
    /** [payload] is what the QR code shows. */
    class InProgress(val payload: String, val info: QrcTransactionInfo, val transaction: QrcTransaction) : QrcPaymentState()
    class Scanned(val info: QrcTransactionInfo, val transaction: QrcTransaction) : QrcPaymentState()
    class Authorizing(val info: QrcTransactionInfo, val transaction: QrcTransaction) : QrcPaymentState()
    class Completed(val info: QrcTransactionInfo, val payment: QrcPayment) : QrcPaymentState()
    /** With [finish] the screen closes; otherwise it shows the failure. */
    class Failed(val finish: Boolean, val info: QrcTransactionInfo, val reason: QrcTransactionFailureReason) : QrcPaymentState()
}
