/*
 * Runs card payments and refunds through the ZalsaVel SDK's payment and refund activities, and
 * turns their results into answers on the listener. Pay and refund first check the process-wide
 * isAuthorized flag. If it is false, they park the request in savedModel and start the SDK login;
 * the companion's auth observer then calls progress on the waiting instance, which resumes the
 * request. Results come back through a broadcast whose "code" extra matches a request code. The
 * receiver maps that result to an answer and then unregisters itself. isAuthorized only changes
 * once observeAuth has been called.
 */
package com.brarilio.transport.controllers.terminals.zalsavel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.refunds.CardPaymentPayload
import com.zalsavel.payments.android.payment.refunds.RefundsManager.Callback
import com.zalsavel.payments.android.payment.refunds.RetrieveCardPaymentFailureReason
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.zalsavel.payments.android.sdk.User
import com.zalsavel.payments.android.ui.payment.CardPaymentActivity
import com.zalsavel.payments.android.ui.payment.CardPaymentResult
import com.zalsavel.payments.android.ui.refunds.RefundResult
import com.zalsavel.payments.android.ui.refunds.RefundsActivity
import com.brarilio.transport.controllers.terminals.control.AbstractPayTerminal
import com.brarilio.transport.controllers.terminals.control.IPayTerminalModel
import com.brarilio.transport.controllers.terminals.control.IPayTerminalModel.PaymentModel
import com.brarilio.transport.controllers.terminals.control.IPayTerminalModel.RefundTransactionModel
import com.brarilio.transport.future.toMoney
import com.brarilio.ui.MainActivity
import org.json.simple.JSONObject
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * In this class all action with zalsaVel driver are described.
 */
class ZalsaVel(val activity: MainActivity, onDestroy: (() -> Unit)?) :
    AbstractPayTerminal<PaymentModel, RefundTransactionModel>() {

    /**
     * Holds the request waiting for login; null for a plain login. progress reads it once and
     * clears it.
     */
    private var savedModel: IPayTerminalModel? = null

    /**
     * A null constructor callback becomes a no-op, so cancel and a failed transaction lookup can
     * call this unconditionally.
     */
    override val onDestroy: () -> Unit = { onDestroy?.invoke() }

    override fun parsePaymentModel(data: JSONObject) = parseDefaultPaymentModel(data)

    override fun parseRefundModel(data: JSONObject) = parseDefaultRefundModel(data)

    /**
     * Runs before every action, including login and cancel, and registers a fresh receiver each
     * time. Because it is not exported, only broadcasts from inside the app reach it.
     */
    override fun init(data: JSONObject) {
        ContextCompat.registerReceiver(
            activity, createReceiver(), IntentFilter("Controller Action"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    private fun createReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val ctx = context ?: return
                val broadcast = intent ?: return
                val extras = broadcast.extras
                if (extras != null) {
                    // getInt gives 0 when "code" is absent. 0 matches neither request code, so
                    // nothing is answered, but the receiver still unregisters.
                    val requestCode = extras.getInt("code")

                    when (requestCode) {
                        REQUEST_CODE_REF -> {
                            // A payload that is missing or of another type falls through every
                            // branch without an answer.
                            when (val result = extras.get("RefundsActivity::Result::Payload")) {
                                is RefundResult.Canceled -> listener.answerCancelled()
                                is RefundResult.Failed -> listener.answerRefundFailed(result)
                                is RefundResult.Completed -> listener.answerRefundCompleted(result)
                            }
                        }
                        REQUEST_CODE_PAY -> {
                            when (val result = extras.get("CardPaymentActivity::Result::Payload")) {
                                is CardPaymentResult.Canceled -> listener.answerCancelled()
                                is CardPaymentResult.Failed -> listener.answerPaymentFailed(result)
                                is CardPaymentResult.Completed -> listener.answerPaymentCompleted(result)
                            }
                        }
                    }
                }

                // Unregisters after the first broadcast it gets, whatever it held, so each
                // receiver handles exactly one result.
                ctx.unregisterReceiver(this)
            }
        }
    }

    /**
     * Sets this instance as temporalObserver so the static auth observer knows which instance to
     * resume. Any earlier waiting instance is replaced.
     */
    private fun auth(modelToSave: IPayTerminalModel? = null) {
        savedModel = modelToSave
        temporalObserver = this
        ZalsaVelSDK.Instance.user.login(activity, Color.parseColor("#FF373D46"))
    }

    /**
     * Answers success at once, even though login is asynchronous. If the SDK then reports a state
     * other than LoggedIn, progress sends a second, failed answer.
     */
    override fun login() {
        if (!isAuthorized.get()) auth()
        listener.answerLogin(true)
    }

    override fun cancel() {
        onDestroy()
    }

    override fun pay(paymentModel: PaymentModel) {
        if (!isAuthorized.get()) {
            auth(paymentModel)
            return
        }

        // The same UUID is the reference id and the EXTRA_TRANSACTION_ID value.
        // answerPaymentCompleted returns the latter as transId.
        val uuid = UUID.randomUUID().toString()
        val onceCardPaymentReference: TransactionReference =
            TransactionReference.Builder(uuid).put(EXTRA_TRANSACTION_ID, uuid).build()

        val intent = CardPaymentActivity.IntentBuilder(activity)
            .enableLogin(true)
            .amount(paymentModel.amount.toMoney())
            .reference(onceCardPaymentReference)
            .build()

        // The receiver expects this result back as a broadcast with code REQUEST_CODE_PAY (888).
        activity.startActivityForResult(intent, REQUEST_CODE_PAY)
    }

    /**
     * On failure the caller gets an error answer and the driver's onDestroy runs; onFound runs
     * only on success.
     */
    private fun findTransaction(id: String, onFound: (CardPaymentPayload) -> Unit) {
        val callback: Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason> =
            object : Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason> {
                override fun onSuccess(payload: CardPaymentPayload) {
                    onFound(payload)
                }

                override fun onFailure(reason: RetrieveCardPaymentFailureReason) {
                    listener.answerCannotFindTransaction(reason)
                    onDestroy()
                }
            }
        ZalsaVelSDK.Instance.refundsManager.retrieveCardPayment(id, callback)
    }

    /**
     * transactionId is used both to look up the original payment and as the refund reference's id.
     */
    override fun refund(refundModel: RefundTransactionModel) {
        if (!isAuthorized.get()) {
            auth(refundModel)
            return
        }

        findTransaction(refundModel.transactionId) { payload: CardPaymentPayload ->
            val refundTransactionReference: TransactionReference =
                TransactionReference.Builder(refundModel.transactionId).build()

            val intent = RefundsActivity.IntentBuilder(activity)
                .cardPayment(payload)
                .reference(refundTransactionReference)
                .build()

            activity.startActivityForResult(intent, REQUEST_CODE_REF)
        }
    }

    companion object {
        /**
         * Shared by all instances; false until the SDK reports LoggedIn.
         */
        private val isAuthorized = AtomicBoolean(false)
        /**
         * Runs on every auth state change. Any state other than LoggedIn clears the flag, then the
         * waiting instance, if any, resumes.
         */
        private val authObserver = Observer<User.AuthState> {
            isAuthorized.set(it is User.AuthState.LoggedIn)
            temporalObserver?.progress()
        }
        private var temporalObserver: ZalsaVel? = null

        /**
         * Must be called with a live lifecycle owner before any request can pass the authorization
         * check.
         */
        fun observeAuth(lifecycleOwner: LifecycleOwner) {
            ZalsaVelSDK.Instance.user
                .state
                .toLiveData()
                .observe(
                    lifecycleOwner,
                    authObserver
                )
        }

        const val zalsaVelIdentifier = "zalsaVel"
        const val MiuraIdentifier = "Miura"
        private const val REQUEST_CODE_PAY = 888
        private const val REQUEST_CODE_REF = 889

        const val EXTRA_TRANSACTION_ID: String = "brarilio_transaction_id"
    }

    /**
     * Reads savedModel, then clears it and temporalObserver before dispatching. A pay or refund
     * that has to log in again can park itself anew, and a later state change cannot replay an old
     * request.
     */
    private fun progress() {
        val authorized = isAuthorized.get()
        val model = savedModel.apply {
            savedModel = null
            temporalObserver = null
        }

        // If not authorized, login fails whatever was parked. If authorized, a parked payment or
        // refund is retried, and a plain login (null model) sends nothing further.
        if (!authorized) listener.answerLogin(false)
        else if (model is IPayTerminalModel.PaymentModel) pay(model)
        else if (model is IPayTerminalModel.RefundTransactionModel) refund(model)
    }
}
