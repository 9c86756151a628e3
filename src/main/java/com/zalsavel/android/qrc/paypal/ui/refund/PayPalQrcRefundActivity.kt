/*
 * Runs one PayPal QRC refund as a screen that returns a result to its caller. The caller builds
 * the launch Intent with IntentBuilder. onCreate presets a Canceled result, subscribes to the view
 * model's state and shows the requirements screen, whose outcome either starts or abandons the
 * refund. setState turns each emitted state into a fragment swap or into a final result followed
 * by finish, and fromIntent reads that result on the caller's side.
 */
package com.zalsavel.android.qrc.paypal.ui.refund

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.qrc.paypal.refund.toPayPalQrcRefundFailureReason
import com.zalsavel.android.qrc.refund.RefundType
import com.zalsavel.android.qrc.ui.payment.QrcPaymentResult
import com.zalsavel.android.qrc.ui.refund.QrcRefundLoadingFragment
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel
import com.zalsavel.android.qrc.util.UUIDFactory
import com.torlatro.android.sdk.core.requirements.Requirement
import com.torlatro.android.sdk.core.requirements.RequirementsFragment
import java.util.UUID

class PayPalQrcRefundActivity : AppCompatActivity() {
	/**
	 * Read from the launch Intent on every access; a missing or non-UUID extra throws, and the
	 * view model factory reads it when viewModel is first used.
	 */
	private val checkoutId: UUID
		get() {
			return intent.getSerializableExtra(KEY_QRC_CHECKOUT_ID) as? UUID
				?: throw IllegalArgumentException("This field is mandatory")
		}

	private fun Intent.getLongOrNull(key: String): Long? {
		// Long.MIN_VALUE marks an absent extra, so an amount of exactly Long.MIN_VALUE also reads
		// as null.
		return getLongExtra(key, Long.MIN_VALUE).takeIf { it != Long.MIN_VALUE }
	}

	private val paymentReference: String
		get() {
			return intent.getStringExtra(KEY_QRC_PAYMENT_REFERENCE_ID) ?: throw IllegalArgumentException("This field is mandatory")
		}

	private val refundReference: String
		get() {
			return intent.getStringExtra(KEY_QRC_REFUND_REFERENCE_ID) ?: throw IllegalArgumentException("This field is mandatory")
		}

	private val refundType: RefundType
		get() {
			// With an amount extra the refund is Partial for that amount, e.g. 500 gives
			// RefundType.Partial(500); without one it is Full.
			return intent.getLongOrNull(KEY_QRC_AMOUNT)?.let { RefundType.Partial(it) } ?: RefundType.Full
		}

	private fun navigateTo(fragment: Fragment) {
		// Skips the swap when a fragment of the same class is already shown, so Loading followed
		// directly by Refunding keeps the one QrcRefundLoadingFragment.
		if (fragmentTag == fragment.javaClass.simpleName) {
			return
		}

		// The tag is updated only once the replace commits; commitNowAllowingStateLoss runs the
		// transaction at once and does not throw if the state was already saved.
		supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).runOnCommit {
			fragmentTag = fragment.javaClass.simpleName
		}.commitNowAllowingStateLoss()
	}

	private val viewModel: PayPalQrcRefundViewModel by viewModels {
		PayPalQrcRefundViewModel.Factory(this, checkoutId, refundType, paymentReference, refundReference)
	}

	private val observer = Observer<QrcRefundViewModel.State> {
		setState(it)
	}

	private var fragmentTag: String? = null

	private fun onFailed(state: QrcRefundViewModel.State.Failed) {
		prepareResult(PayPalQrcRefundResult.Failed(state.reason.toPayPalQrcRefundFailureReason()))
		finish()
	}

	private fun onInternalBuildStart() {
		viewModel.onStart()
	}

	private fun onPublicBuildStart() {
		// Code 1 from the requirements screen means all requirements were met
		supportFragmentManager.setFragmentResultListener(RequirementsFragment.RESULT_TAG, this) { _, bundle ->
			if (bundle.getInt(RequirementsFragment.RESULT_EXTRA_CODE, 0) == RequirementsFragment.RESULT_CODE_GRANTED)
				viewModel.onStart()
			else
				viewModel.onBackPressed()
		}

		navigateTo(
			RequirementsFragment.Builder().requirement(Requirement.Authentication).requirement(Requirement.FineLocationPermission)
				.requirement(Requirement.LocationEnabled).scope(Scope.Payment).build()
		)
	}

	private fun onSuccess(state: QrcRefundViewModel.State.Success) {
		prepareResult(PayPalQrcRefundResult.Completed(state.info.toPayPalQrcRefund()))
		finish()
	}

	/**
	 * Every outcome, Canceled included, goes out with RESULT_OK; the payload sits under
	 * RESULT_EXTRA_PAYLOAD and the launch extras are echoed under RESULT_EXTRA_REQUEST.
	 */
	private fun prepareResult(result: PayPalQrcRefundResult) {
		setResult(RESULT_OK, Intent().apply {
			putExtra(RESULT_EXTRA_PAYLOAD, result)
			putExtra(RESULT_EXTRA_REQUEST, intent.extras)
		})
	}

	private fun setState(state: QrcRefundViewModel.State) {
		// Initial and Elevating leave the current screen as it is; Invalid finishes with the last
		// prepared result, which is the Canceled one from onCreate if nothing else set one.
		when (state) {
			is QrcRefundViewModel.State.Initial -> Unit
			is QrcRefundViewModel.State.Elevating -> Unit
			is QrcRefundViewModel.State.Loading -> navigateTo(QrcRefundLoadingFragment())
			is QrcRefundViewModel.State.Ready -> navigateTo(PayPalQrcRefundFragment())
			is QrcRefundViewModel.State.Refunding -> navigateTo(QrcRefundLoadingFragment())
			is QrcRefundViewModel.State.Success -> onSuccess(state)
			is QrcRefundViewModel.State.Failed -> onFailed(state)
			is QrcRefundViewModel.State.Invalid -> {
				finish()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Set first so that leaving the screen any other way, such as backing out, hands the
		// caller a Canceled result.
		prepareResult(PayPalQrcRefundResult.Canceled())
		viewModel.state.observe(this, observer)
		onPublicBuildStart()
	}

	class IntentBuilder(private val context: Context) {
		private var amount: Long? = null
		private var paymentReference: String? = null
		private var refundReference: String? = null

		fun amount(amount: Long): IntentBuilder = apply {
			this.amount = amount
		}

		/**
		 * Both references are required and throw if unset; the amount is optional and, left unset,
		 * makes the activity run a full refund.
		 */
		fun build(): Intent {
			val paymentReference = paymentReference ?: throw IllegalArgumentException("paymentReference is mandatory")
			val refundReference = refundReference ?: throw IllegalArgumentException("Reference is mandatory")
			return Intent(context, PayPalQrcRefundActivity::class.java).apply {
				putExtra(KEY_QRC_AMOUNT, amount)
				putExtra(KEY_QRC_PAYMENT_REFERENCE_ID, paymentReference)
				putExtra(KEY_QRC_REFUND_REFERENCE_ID, refundReference)
				// The checkout id comes from UUIDFactory on each build call, not from the caller.
				putExtra(KEY_QRC_CHECKOUT_ID, UUIDFactory.createUUID1())
			}
		}

		fun paymentReference(reference: String): IntentBuilder = apply {
			paymentReference = reference
		}

		fun reference(reference: String): IntentBuilder = apply {
			refundReference = reference
		}
	}

	companion object {
		const val KEY_QRC_AMOUNT = "KEY_QRC_AMOUNT"
		const val KEY_QRC_PAYMENT_REFERENCE_ID = "KEY_QRC_PAYMENT_REFERENCE_ID"
		const val KEY_QRC_REFUND_REFERENCE_ID = "KEY_QRC_REFUND_REFERENCE_ID"
		const val KEY_QRC_CHECKOUT_ID = "KEY_QRC_CHECKOUT_ID"

		@JvmStatic
		val RESULT_EXTRA_REQUEST = "RESULT_EXTRA_REQUEST"
		@JvmStatic
		val RESULT_EXTRA_PAYLOAD = "RESULT_EXTRA_PAYLOAD"

		@JvmStatic
		fun fromIntent(intent: Intent): PayPalQrcRefundResult {
			// The class loader is set before the Parcelable payload is read; a missing payload
			// throws.
			intent.setExtrasClassLoader(QrcPaymentResult::class.java.classLoader)
			return intent.getParcelableExtra<PayPalQrcRefundResult>(RESULT_EXTRA_PAYLOAD) ?: throw IllegalArgumentException("Intent has no result")
		}
	}
}
