/*
 * Runs the PayPal QR-code payment screen on top of PaymentActivity. onCreate first subscribes to
 * the view model's state and then shows a requirements fragment. Only a granted result from that
 * fragment starts the view model; any other result exits through it. The base class's result hooks
 * are turned into PayPalQrcPaymentResult values, IntentBuilder assembles the launch Intent, and
 * fromIntent reads the result back from a returned Intent.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.paypal.ui.PayPalQrcType
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.ui.payment.PaymentActivity
import com.zalsavel.android.qrc.ui.payment.PaymentFragment
import com.zalsavel.android.qrc.ui.payment.QrcPaymentResult
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState
import com.torlatro.android.sdk.core.requirements.Requirement
import com.torlatro.android.sdk.core.requirements.RequirementsFragment

class PayPalQrcPaymentActivity : PaymentActivity() {
    /**
     * Created lazily on first use. The factory reads checkoutId, checkout and reference from the
     * base activity, and passes an empty string when reference is null.
     */
    private val viewModel by viewModels<PayPalQrcPaymentViewModel> {
        PayPalQrcPaymentViewModel.Factory(
            applicationContext,
            checkoutId,
            checkout,
            reference.orEmpty()
        )
    }

    private val observer = Observer<QrcPaymentState> { state ->
        setState(state)
    }

    private fun onInternalBuildStart() {
        viewModel.onStart()
    }

    private fun onPublicBuildStart() {
        // Tied to this activity's lifecycle, so the requirements result is delivered only while
        // the activity is at least started.
        supportFragmentManager.setFragmentResultListener(
            RequirementsFragment.RESULT_TAG,
            this
        ) { _, result ->
            // Result code 1 means all requirements were fulfilled
            if (result.getInt(
                    RequirementsFragment.RESULT_EXTRA_CODE,
                    0
                ) == RequirementsFragment.RESULT_CODE_GRANTED
            )
                onInternalBuildStart()
            else
                onExit()
        }

        // Authentication, fine location permission and enabled location are checked under the
        // payment scope, and the outcome comes back through the listener above.
        navigateTo(
            RequirementsFragment.Builder()
                .requirement(Requirement.Authentication)
                .requirement(Requirement.FineLocationPermission)
                .requirement(Requirement.LocationEnabled)
                .scope(Scope.Payment)
                .build()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.state.observe(this, observer)

        onPublicBuildStart()
    }

    override fun onCreatePaymentFragment(): PaymentFragment = PayPalQrcPaymentFragment()

    override fun onCreateResultCancelled(): Parcelable {
        return PayPalQrcPaymentResult.Canceled()
    }

    override fun onCreateResultCompleted(payment: QrcPayment): Parcelable {
        return PayPalQrcPaymentResult.Completed(payment.toPayPalQrcPayment(reference.orEmpty()))
    }

    override fun onCreateResultFailed(reason: QrcTransactionFailureReason): Parcelable {
        // Buyer or merchant cancellation is reported as a cancel, not a failure. Any other reason
        // becomes a Failed result with a PayPal-specific reason.
        return when (reason) {
            QrcTransactionFailureReason.CancelledByBuyer -> PayPalQrcPaymentResult.Canceled()
            QrcTransactionFailureReason.CancelledByMerchant -> PayPalQrcPaymentResult.Canceled()
            else -> PayPalQrcPaymentResult.Failed(reason.toPayPalQrcPaymentFailureReason())
        }
    }

    /**
     * The requirements listener also calls this when requirements are not granted; ending the flow
     * is left to the view model.
     */
    override fun onExit() {
        viewModel.onBackPressed()
    }

    class IntentBuilder(private val context: Context) {
        private val decorator = PaymentActivity.IntentDecorator()

        private var amount: Long? = null
        private var reference: String? = null
        private var checkout: QrcCheckout? = null
        private var appearance = PayPalQrcType.PayPal

        /**
         * Wraps a bare amount as a one-product checkout, so amount 1500 gives one Total Amount
         * product at unit price 1500, quantity 1.0 and total 1500.
         */
        private fun toQrcCheckout(amount: Long) = QrcCheckout.builder()
            .addProduct(
                QrcCheckout.Product.builder()
                    .name("Total Amount")
                    .unitPrice(amount)
                    .quantity(1.0)
                    .build()
            )
            .amount(amount)
            .build()

        fun amount(amount: Long) = apply { this.amount = amount }

        /**
         * Throws at once when the reference exceeds REFERENCE_MAX_CHAR_SIZE, so build never sees
         * an over-long value.
         */
        fun reference(reference: String) =
            apply {
                if (reference.length > PaymentActivity.REFERENCE_MAX_CHAR_SIZE) throw IllegalArgumentException("Reference should be up to 128 chars long")

                this.reference = reference
            }

        fun appearance(type: PayPalQrcType) = apply {
            this.appearance = type
        }

        /**
         * Amount and reference are mandatory, and each throws IllegalArgumentException when unset.
         * A non-null checkout field is passed to the decorator after the generated one. Any
         * appearance other than PayPal targets the Venmo activity.
         */
        fun build(): Intent {
            amount?.apply {
                decorator.checkout(toQrcCheckout(this))
            } ?: throw IllegalArgumentException("Amount is mandatory")

            reference?.apply {
                decorator.reference(this)
            } ?: throw IllegalArgumentException("Reference is mandatory")

            checkout?.apply {
                decorator.checkout(this)
            }

            val source = if (appearance == PayPalQrcType.PayPal)
                PayPalQrcPaymentActivity::class.java
            else
                VenmoPayPalQrcPaymentActivity::class.java

            return decorator.decorate(Intent(context, source))
        }
    }

    companion object {
        @JvmStatic
        val RESULT_EXTRA_REQUEST = "RESULT_EXTRA_REQUEST"

        @JvmStatic
        val RESULT_EXTRA_PAYLOAD = "KEY_PAYMENT_RESULT"

        @JvmStatic
        fun fromIntent(intent: Intent): PayPalQrcPaymentResult {
            // Sets the class loader so the parcelable result classes can be resolved when the
            // extras are unparcelled.
            intent.setExtrasClassLoader(QrcPaymentResult::class.java.classLoader)
            // Throws when the payload extra is absent, so callers get either a result or an
            // exception, never null.
            return intent.getParcelableExtra<PayPalQrcPaymentResult>(RESULT_EXTRA_PAYLOAD) ?: throw IllegalArgumentException("Intent has no result")
        }
    }
}
