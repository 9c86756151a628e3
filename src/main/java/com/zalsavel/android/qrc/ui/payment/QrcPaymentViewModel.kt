/*
 * Drives a QR-code payment screen by turning transaction-manager and transaction callbacks into
 * `QrcPaymentState` values on the `state` LiveData. `onStart` creates an `Observer` on `manager`.
 * When the manager is Ready, the observer schedules a transaction under this instance's `uuid`,
 * `checkout` and `reference`. When the manager is Busy with that same id, it subscribes to the
 * transaction and maps each transaction state to a screen state. Back and dismiss actions rewrite
 * the current state and may cancel the live transaction. `onCleared` posts Invalid, stops the
 * observer and releases the QR code generator.
 */
package com.zalsavel.android.qrc.ui.payment

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.analytics.PaymentInfoAnalyticsReporter
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsReporter
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.storage.PaymentStorage
import com.zalsavel.android.qrc.transaction.QrcTransaction
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.transaction.QrcTransactionManager
import com.zalsavel.android.qrc.ui.activation.QrcInfoProvider
import com.zalsavel.android.qrc.ui.activation.QrcLinkType
import com.zalsavel.android.qrc.ui.observer.QrcTransactionObserver

import java.util.UUID

internal abstract class QrcPaymentViewModel : ViewModel() {

    abstract val manager: QrcTransactionManager
    abstract val checkout: QrcCheckout
    abstract val reference: String
    abstract val eventsLoop: EventsLoop
    abstract val transactionReporter: TransactionAnalyticsReporter
    abstract val paymentInfoReporter: PaymentInfoAnalyticsReporter
    abstract val infoProvider: QrcInfoProvider
    abstract val storage: PaymentStorage
    abstract val baseLog: Log
    abstract val qrCodeGenerator: CachedQrCodeGenerator
    abstract val uuid: UUID

    /**
     * Lazy because `baseLog` is an abstract property that a subclass sets only after this base
     * constructor runs, so reading it eagerly here would see it uninitialised. The `hashCode`
     * suffix tells separate instances apart in the log.
     */
    private val logger by lazy { baseLog.get("QrcPaymentViewModel-${hashCode()}") }

    /**
     * Stays null until `onStart`; `onCleared` stops it only if it was created.
     */
    private var transactionObserver: Observer? = null

    /**
     * Written with `postValue` from observer callbacks and user actions, so readers see changes
     * only after the main thread applies them.
     */
    val state = MutableLiveData<QrcPaymentState>(QrcPaymentState.Initial)

    fun onStart() {
        // Only the first call made while Initial starts observing. A repeated `onStart` sees
        // Starting or a later state and returns, so no second observer is created.
        if (state.value !is QrcPaymentState.Initial) return
        state.value = QrcPaymentState.Starting
        logger.d("start State: ${state.value}")
        transactionObserver = Observer().apply { start() }
    }

    /**
     * Returns the stored flag and clears it when true, so callers get true at most once until
     * storage is set again.
     */
    fun onShouldOpenPaymentInfo(): Boolean {
        val willHandle = storage.shouldOpenInfoOnBoarding
        if (willHandle) {
            storage.shouldOpenInfoOnBoarding = false
        }
        return willHandle
    }

    fun onBackPressed() {
        val value = state.value
        logger.d("onBackPressed State: $value")
        when (value) {
            is QrcPaymentState.Failed -> {
                // Re-posts the same info and reason with the first argument set to true; every
                // other state is left untouched here.
                state.postValue(QrcPaymentState.Failed(true, value.info, value.reason))
            }
            is QrcPaymentState.Initial,
            is QrcPaymentState.Starting -> {
                // No transaction exists yet, so backing out only marks the screen Invalid.
                state.postValue(QrcPaymentState.Invalid)
            }

            is QrcPaymentState.InProgress -> {
                // The cancelled failure is posted before the cancel action is sent to the
                // transaction, so the screen shows the merchant cancellation right away.
                state.postValue(
                    QrcPaymentState.Failed(false, value.info, QrcTransactionFailureReason.CancelledByMerchant)
                )
                value.transaction.action(QrcTransaction.Action.Cancel)
            }
            is QrcPaymentState.Scanned -> {
                state.postValue(
                    QrcPaymentState.Failed(false, value.info, QrcTransactionFailureReason.CancelledByMerchant)
                )
                value.transaction.action(QrcTransaction.Action.Cancel)
            }
            is QrcPaymentState.Authorizing,
            is QrcPaymentState.Invalid,
            is QrcPaymentState.Completed,
            null -> {
                // do nothing
            }
        }
    }

    fun onDismissButtonClicked() {
        val value = state.value
        logger.d("dismiss State: $value")
        when (value) {
            is QrcPaymentState.Failed -> {
                state.postValue(QrcPaymentState.Failed(true, value.info, value.reason))
            }
            else -> {
                // ignore
            }
        }
    }

    /**
     * Passes the generator's result through unchanged and reports success when it is non-null,
     * failure when it is null.
     */
    fun onCreateQrCode(payload: String, size: Int): Bitmap? {
        return qrCodeGenerator.create(payload, size)
            .also { qrImage ->
                if (qrImage != null) {
                    transactionReporter.reportQrCodeGenerated()
                } else {
                    transactionReporter.reportQrCodeGenerationFailed()
                }
            }
    }

    /**
     * Posts Invalid before stopping the observer, so anything still watching `state` sees a final
     * state. It then releases the generator.
     */
    public override fun onCleared() {
        super.onCleared()
        logger.d("onCleared State: ${state.value}")
        state.postValue(QrcPaymentState.Invalid)
        transactionObserver?.stop()
        qrCodeGenerator.release()
    }

    fun onInfoScreenOpened() {
        transactionReporter.reportInfoScreenOpen()
    }

    fun onInfoScreenClosed() {
        transactionReporter.reportInfoScreenClosed()
    }

    fun onLinkClick(type: QrcLinkType): Intent? {
        // Returns null, and reports no click, when `infoProvider` has no link for this type.
        val link = infoProvider.links[type] ?: return null
        when (type) {
            QrcLinkType.PAYMENT_TERMS -> paymentInfoReporter.reportClickedPaymentsTerms()
            QrcLinkType.PRIVACY_TERMS -> paymentInfoReporter.reportClickedPrivacyTerms()
            QrcLinkType.READ_MORE -> paymentInfoReporter.reportClickedReadMore()
            QrcLinkType.GENERAL_TERMS -> paymentInfoReporter.reportClickedGeneralTerms()
        }
        // Builds an ACTION_VIEW intent for the link; the caller decides whether to launch it.
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(link)
        }
    }

    /**
     * An inner class, so it reads the outer `uuid`, `checkout` and `reference` and posts to the
     * outer `state`.
     */
    inner class Observer : QrcTransactionObserver(manager, baseLog) {

        override fun onQrcTransactionManagerState(
            manager: QrcTransactionManager,
            current: QrcTransactionManager.State
        ) {
            // Any manager state other than Ready or a Busy matching `uuid` posts Invalid. For
            // example, Busy with another screen's transaction id invalidates this screen instead
            // of subscribing.
            when {
                current is QrcTransactionManager.State.Ready -> manager.action(
                    QrcTransactionManager.Action.ScheduleTransaction(
                        uuid,
                        checkout,
                        reference
                    )
                )
                current is QrcTransactionManager.State.Busy && current.transaction.info.id == uuid ->
                    subscribe(current.transaction)
                else -> state.postValue(QrcPaymentState.Invalid)
            }
        }

        override fun onQrcTransactionState(
            transaction: QrcTransaction,
            current: QrcTransaction.State
        ) {
            val info = transaction.info

            // A QR code payload moves the screen to InProgress carrying that payload and the
            // transaction, so back presses can cancel it. Any transaction state not listed leaves
            // the screen state unchanged.
            when (current) {
                is QrcTransaction.State.Completed -> state.postValue(QrcPaymentState.Completed(info, current.payment))
                is QrcTransaction.State.Failed -> state.postValue(
                    QrcPaymentState.Failed(
                        false,
                        info,
                        current.reason
                    )
                )
                is QrcTransaction.State.QrCodePayload ->
                    state.postValue(
                        QrcPaymentState.InProgress(
                            current.payload,
                            info,
                            transaction
                        )
                    )
                is QrcTransaction.State.Scanned -> state.postValue(
                    QrcPaymentState.Scanned(
                        info,
                        transaction
                    )
                )
                is QrcTransaction.State.Authorizing -> state.postValue(
                    QrcPaymentState.Authorizing(
                        info,
                        transaction
                    )
                )
                else -> {
                }
            }
        }
    }

}
