/*
 * Runs the payment flow screen. setState turns each payment state into fragment navigation or a
 * returned result. onCreate sets a cancelled result first, and onCompleted or onFailed replace it.
 * The result code is always RESULT_OK, and the outcome is told apart by the payloads in the
 * extras. navigateTo swaps the content fragment, skipping a fragment of the class already shown.
 * IntentDecorator writes the launch extras that checkout, checkoutId and reference read back.
 */
package com.zalsavel.android.qrc.ui.payment

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable
import android.view.View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
import android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.util.UUIDFactory
import com.torlatro.android.sdk.core.requirements.RequirementsFragment
import java.util.UUID

/**
 * Activity responsible for guiding user through payment process with UI.
 *
 * To invoke this activity the user must provide a [QrcCheckout] by using the [IntentDecorator.decorate] method.
 * Possible result produced from the activity can be the [Parcelable] created by the onCreateResult methods
 * by using the key [RESULT_EXTRA_PAYLOAD]. Or [QrcPaymentResult] by using the key [RESULT_EXTRA_PAYLOAD_QRC].
 *
 * This activity is customized by creating a subclass for your application and providing
 * a [PaymentFragment].
 */
abstract class PaymentActivity : AppCompatActivity() {

    companion object {

        const val RESULT_EXTRA_PAYLOAD = "KEY_PAYMENT_RESULT"
        const val RESULT_EXTRA_PAYLOAD_QRC = "RESULT_EXTRA_PAYLOAD_QRC"
        /**
         * Under this key the result carries back the extras of the intent that launched the
         * activity.
         */
        const val RESULT_EXTRA_REQUEST = "RESULT_EXTRA_REQUEST"

        const val REFERENCE_MAX_CHAR_SIZE = 128

        const val KEY_QRC_CHECKOUT = "KEY_QRC_CHECKOUT"
        const val KEY_QRC_REFERENCE_ID = "KEY_QRC_REFERENCE_ID"
        const val KEY_QRC_CHECKOUT_ID = "KEY_QRC_CHECKOUT_ID"
    }

    /**
     * Class name of the fragment last put in place by navigateTo, used to skip repeat navigation
     * and by onFailed.
     */
    private var lastFragmentTag: String? = null

    /**
     * The result is set before finish so that the caller receives the completed payload.
     */
    private fun onCompleted(state: QrcPaymentState.Completed) {
        prepareResult(onCreateResultCompleted(state.payment), QrcPaymentResult.Completed(state.payment))
        finish()
    }

    /**
     * The overridable payload gets the failure reason, but the built-in Failed result does not. If
     * the flow is not finishing and the requirements fragment is showing, the payment fragment
     * comes back; otherwise the screen stays as it is.
     */
    private fun onFailed(state: QrcPaymentState.Failed) {
        prepareResult(onCreateResultFailed(state.reason), QrcPaymentResult.Failed())

        if (state.finish) {
            finish()
        } else if (lastFragmentTag == RequirementsFragment::class.java.name) {
            navigateTo(onCreatePaymentFragment())
        }
    }

    private fun onInvalid() {
        finish()
    }

    private fun onStarting() {
        navigateTo(onCreatePaymentFragment())
    }

    private fun prepareResult(result: Parcelable, qrcResult: QrcPaymentResult) {
        // Both payloads go into one Intent: a subclass's custom Parcelable and the built-in
        // QrcPaymentResult.
        setResult(RESULT_OK, Intent().apply {
            putExtra(RESULT_EXTRA_PAYLOAD, result)
            putExtra(RESULT_EXTRA_PAYLOAD_QRC, qrcResult)
            putExtra(RESULT_EXTRA_REQUEST, intent.extras)
        })
    }

    /**
     * Throws IllegalArgumentException if the intent has no checkout, for example when
     * IntentDecorator.checkout was never called.
     */
    val checkout: QrcCheckout get() = intent.getParcelableExtra(KEY_QRC_CHECKOUT)
            ?: throw IllegalArgumentException("This field is mandatory")

    /**
     * Throws if the extra is missing or is not a UUID.
     */
    val checkoutId: UUID get() = intent.getSerializableExtra(KEY_QRC_CHECKOUT_ID) as? UUID
            ?: throw IllegalArgumentException("This field is mandatory")

    val reference: String? get() = intent.getStringExtra(KEY_QRC_REFERENCE_ID)

    fun navigateTo(fragment: Fragment) {
        val tag = fragment::class.java.name
        // The check is by class, so a new instance of the fragment class already shown is dropped.
        if (lastFragmentTag == tag) return

        lastFragmentTag = tag

        // The commit runs at once, does not throw after state is saved, and adds no back-stack
        // entry.
        supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitNowAllowingStateLoss()
    }

    @CallSuper
    override fun onBackPressed() {
        // navigateTo adds no back-stack entries, so its replacements alone never make this branch
        // true.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            onExit()
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cancelled is the default result. It stays unless a failed or completed state replaces
        // it.
        prepareResult(onCreateResultCancelled(), QrcPaymentResult.Cancelled())

        if (resources.getBoolean(R.bool.payment_is_portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        intent?.apply {
            // Gives the extras the SDK's class loader so that the QrcCheckout Parcelable can be
            // unmarshalled.
            setExtrasClassLoader(QrcCheckout::class.java.classLoader)
        }

        // Only the topmost fragment view stays visible to accessibility services
        supportFragmentManager.addOnBackStackChangedListener {

            // Going through the fragments in reverse order, the first one with a view is set to
            // AUTO and every later one is hidden. For example, with [payment, requirements],
            // requirements stays reachable and payment is hidden. Fragments without a view are
            // skipped and do not use up the flag.
            var restore = true

            supportFragmentManager
                    .fragments
                    .reversed()
                    .forEach { fragment ->
                        val fragmentView = fragment.view ?: return@forEach
                        fragmentView.importantForAccessibility = if (restore) {
                            restore = false
                            IMPORTANT_FOR_ACCESSIBILITY_AUTO
                        } else {
                            IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                        }
                    }
        }
    }

    /**
     * Override these to return a custom Parcelable under RESULT_EXTRA_PAYLOAD;
     * RESULT_EXTRA_PAYLOAD_QRC always gets the built-in result.
     */
    open fun onCreateResultCancelled(): Parcelable = QrcPaymentResult.Cancelled()

    open fun onCreateResultCompleted(payment: QrcPayment): Parcelable = QrcPaymentResult.Completed(payment)

    open fun onCreateResultFailed(reason: QrcTransactionFailureReason): Parcelable = QrcPaymentResult.Failed()

    internal abstract fun onCreatePaymentFragment(): PaymentFragment

    abstract fun onExit()

    fun setState(state: QrcPaymentState) {
        // All four ongoing states lead to the payment fragment. Because navigateTo skips repeats,
        // further ongoing states do not replace it.
        val isOnGoing = state is QrcPaymentState.Starting
                || state is QrcPaymentState.InProgress
                || state is QrcPaymentState.Scanned
                || state is QrcPaymentState.Authorizing

        when {
            isOnGoing -> onStarting()
            state is QrcPaymentState.Failed -> onFailed(state)
            state is QrcPaymentState.Completed -> onCompleted(state)
            state is QrcPaymentState.Invalid -> onInvalid()
            // Initial does nothing, and any state not listed here is ignored as well.
            state is QrcPaymentState.Initial -> {
            }
        }
    }

    class IntentDecorator {

        private var checkout: QrcCheckout? = null
        private var reference: String? = null

        fun checkout(checkout: QrcCheckout) = apply { this.checkout = checkout }

        /**
         * Each call adds a new checkout id from UUIDFactory.createUUID1. An unset checkout or
         * reference is stored as null.
         */
        fun decorate(intent: Intent): Intent {
            return intent.apply {
                putExtra(KEY_QRC_CHECKOUT, checkout)
                putExtra(KEY_QRC_REFERENCE_ID, reference)
                putExtra(KEY_QRC_CHECKOUT_ID, UUIDFactory.createUUID1())
            }
        }

        fun reference(reference: String) = apply { this.reference = reference }
    }
}
