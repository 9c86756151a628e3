/*
 * Drives the SumUp card reader SDK as a pay terminal: login and pay open SDK activities with
 * request codes, and a receiver registered in init handles "Controller Action" broadcasts, routing
 * them by their "code" extra. init must run before login or pay so that results can be received;
 * onDestroy unregisters the receiver after each login or payment result, on a failed re-login and
 * on cancel. pay stores its amount in saveSum so that, when the merchant is logged out, a
 * successful re-login restarts the payment with the same sum. Every outcome reaches the caller
 * through listener.finalAnswer; refund requests fail at parsing.
 */
package com.brarilio.transport.controllers.terminals

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.brarilio.transport.controllers.terminals.control.AbstractPayTerminal
import com.brarilio.transport.controllers.terminals.control.IPayTerminalModel
import com.brarilio.ui.MainActivity
import com.sumup.merchant.reader.api.SumUpAPI
import com.sumup.merchant.reader.api.SumUpLogin
import com.sumup.merchant.reader.api.SumUpPayment
import com.sumup.merchant.reader.models.TransactionInfo
import org.json.simple.JSONObject
import java.math.BigDecimal
import java.util.UUID

class SumUp(
        private val activity: MainActivity,
        onDestroyCallback: (() -> Unit)?
) : AbstractPayTerminal<IPayTerminalModel.PaymentModel, Void>() {

    /**
     * Set in init.
     */
    private lateinit var receiver: BroadcastReceiver

    /**
     * Guards both registration in init and unregistering in onDestroy, so neither happens twice.
     */
    private var registered = false

    /**
     * Amount of the last pay call, replayed after a successful re-login; it is not cleared
     * afterwards.
     */
    private var saveSum: Double? = null

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * hence the check; the callback runs on every call regardless.
     */
    override val onDestroy: () -> Unit = {
        if (registered) {
            activity.unregisterReceiver(receiver)
            registered = false
        }
        onDestroyCallback?.invoke()
    }

    companion object {
        const val SumUpIdentifier = "SumUp"

        /**
         * The receiver matches the "code" extra against these; 779 has no branch, so a payment
         * settings result is ignored.
         */
        private const val SUMUP_LOGIN_REQUEST_CODE = 777
        private const val SUMUP_PAYMENT_REQUEST_CODE = 778
        private const val SUMUP_PAYMENT_SETTINGS_REQUEST_CODE = 779
        private const val SUMUP_RE_LOGIN_REQUEST_CODE = 776

        private const val AFFILIATE_KEY = "YOUR_SUMUP_AFFILIATE_KEY"
    }

    /**
     * message may be null when the broadcast carries no "smp-message".
     */
    private fun sendError(errCode: Int, message: String? = null) {
        listener.finalAnswer("success" to false, "error_code" to errCode, "error_text" to message)
    }

    private fun createReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Broadcasts without extras, and codes other than the three handled ones, are
                // ignored; getInt yields 0 when "code" is missing.
                val extras = intent.extras ?: return
                when(extras.getInt("code")) {
                    SUMUP_LOGIN_REQUEST_CODE -> {
                        processLogin(extras)
                        onDestroy()
                    }
                    SUMUP_PAYMENT_REQUEST_CODE -> {
                        processPayment(extras)
                        onDestroy()
                    }
                    // On success the receiver stays registered, because pay starts checkout and
                    // the later payment result tears it down; a missing saveSum answers error 77
                    // without unregistering.
                    SUMUP_RE_LOGIN_REQUEST_CODE -> {
                        val resultCode = extras.getInt("smp-result-code")
                        if (resultCode != 1) {
                            sendError(resultCode, extras.get("smp-message") as? String)
                            onDestroy()
                            return
                        }
                        val sum = saveSum ?: run {
                            sendError(77, "No sum to pay")
                            return
                        }
                        pay(IPayTerminalModel.PaymentModel(sum))
                    }
                }
            }
        }
    }

    override fun init(data: JSONObject) {
        // One receiver per driver: a call that ends without an SDK result keeps it for the next call.
        if (registered) return
        receiver = createReceiver()
        registered = true

        // RECEIVER_NOT_EXPORTED keeps other apps from reaching this receiver; before API 33
        // ContextCompat guards it with the app's own signature permission.
        ContextCompat.registerReceiver(activity, receiver, IntentFilter("Controller Action"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * When already logged in it answers at once and opens no SDK activity.
     */
    override fun login() {
        if (SumUpAPI.isLoggedIn()) {
            listener.finalAnswer("success" to true)
        } else {
            val login = SumUpLogin.builder(AFFILIATE_KEY).build()
            SumUpAPI.openLoginActivity(activity, login, SUMUP_LOGIN_REQUEST_CODE)
        }
    }

    override fun parsePaymentModel(data: JSONObject): IPayTerminalModel.PaymentModel {
        return parseDefaultPaymentModel(data)
    }

    override fun parseRefundModel(data: JSONObject): Void {
        throw Exception("Refund is unsupported")
    }

    /**
     * Example: pay with 12.5 while logged out opens login with 776; a result code of 1 makes the
     * receiver call pay with 12.5 again, which then reaches checkout with 778.
     */
    override fun pay(paymentModel: IPayTerminalModel.PaymentModel) {
        saveSum = paymentModel.amount
        if (SumUpAPI.isLoggedIn()) {
            try {
                // BigDecimal.valueOf goes through the Double's string form, so 12.5 stays exactly
                // 12.5.
                val totalAmount = BigDecimal.valueOf(paymentModel.amount)
                // A missing current merchant fails at the !! with NullPointerException, which the
                // catch reports as error 16.
                val payment = SumUpPayment.builder()
                        .total(totalAmount)
                        .currency(SumUpAPI.getCurrentMerchant()!!.currency)
                        .title("Acme payment")
                        .foreignTransactionId(UUID.randomUUID().toString())
                        .build()

                SumUpAPI.checkout(activity, payment, SUMUP_PAYMENT_REQUEST_CODE)

            } catch (e: Exception) {
                sendError(16, e.message)
            }
        } else {
            val login = SumUpLogin.builder(AFFILIATE_KEY).build()
            SumUpAPI.openLoginActivity(activity, login, SUMUP_RE_LOGIN_REQUEST_CODE)
        }
    }

    /**
     * Only runs onDestroy; no answer is sent.
     */
    override fun cancel() {
        onDestroy()
    }

    /**
     * Unreachable through parsing, since parseRefundModel always throws.
     */
    override fun refund(refundModel: Void) { }

    override val runOnUi: Boolean
        get() = true

    /**
     * Only result code 1 counts as success; the answer is sent before payment settings open, and
     * onDestroy follows right away, so that activity's result is not received here.
     */
    private fun processLogin(extras: Bundle) {
        val resultCode = extras.getInt("smp-result-code")
        if (resultCode == 1) {
            listener.finalAnswer("success" to true)
            SumUpAPI.openPaymentSettingsActivity(activity, SUMUP_PAYMENT_SETTINGS_REQUEST_CODE)
        } else {
            val message = extras.get("smp-message") as? String
            sendError(resultCode, message)
        }
    }

    /**
     * Result code 1 answers with the card's last four digits, card type and transaction id, each
     * null when "tx-info" is missing or not a TransactionInfo.
     */
    private fun processPayment(extras: Bundle) {
        val resultCode = extras.getInt("smp-result-code")
        if (resultCode != 1) {
            val message = extras.get("smp-message") as? String
            sendError(resultCode, message)
        } else {
            val data = extras.get("tx-info") as? TransactionInfo
            listener.finalAnswer("success" to true, "pan" to data?.card?.last4Digits,
                    "cardType" to data?.card?.type, "transId" to data?.foreignTransactionId)
        }
    }
}
