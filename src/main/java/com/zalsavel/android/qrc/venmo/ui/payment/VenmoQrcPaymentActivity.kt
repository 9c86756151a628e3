/*
 * Hosts the Venmo QR payment flow by building the shared payment view model, mirroring its state
 * into the base activity and holding back the start of the payment behind a requirements screen.
 * The requirements result decides whether the view model starts or the flow exits, and
 * IntentBuilder prepares the launching intent with a checkout.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.ui.payment.PaymentActivity
import com.zalsavel.android.qrc.ui.payment.PaymentFragment
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState
import com.torlatro.android.sdk.core.requirements.Requirement
import com.torlatro.android.sdk.core.requirements.RequirementsFragment

open class VenmoQrcPaymentActivity : PaymentActivity() {
    private val viewModel: VenmoQrcPaymentViewModel by viewModels {
        VenmoQrcPaymentViewModel.Factory(
            applicationContext,
            checkoutId,
            checkout,
            reference.orEmpty()
        )
    }

    private val observer = Observer<QrcPaymentState> { state -> setState(state) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching viewModel here creates it with the factory, so fragments that look it up in
        // this activity without a factory get this same instance.
        viewModel.state.observe(this, observer)

        onPublicBuildStart()
    }

    override fun onCreatePaymentFragment(): PaymentFragment =
        VenmoQrcPaymentFragment()

    override fun onExit() {
        viewModel.onBackPressed()
    }

    private fun onPublicBuildStart() {
        // Registered before the requirements screen is shown and tied to this activity's
        // lifecycle.
        supportFragmentManager.setFragmentResultListener(
            RequirementsFragment.RESULT_TAG,
            this
        ) { _, bundle ->
            if (bundle.getInt(RequirementsFragment.RESULT_EXTRA_CODE, 0) == RequirementsFragment.RESULT_CODE_GRANTED) {
                onInternalBuildStart()
            } else {
                onExit()
            }
        }

        navigateTo(
            RequirementsFragment.Builder()
                .requirement(Requirement.Authentication)
                .requirement(Requirement.FineLocationPermission)
                .requirement(Requirement.LocationEnabled)
                .scope(Scope.Payment)
                .build()
        )
    }

    private fun onInternalBuildStart() {
        viewModel.onStart()
    }

    /**
     * Copies the checkout into the intent through the base decorator; build always targets this
     * class, even when it is subclassed.
     */
    class IntentBuilder(private val context: Context) {
        private val decorator = PaymentActivity.IntentDecorator()

        fun checkout(checkout: QrcCheckout): IntentBuilder {
            decorator.checkout(checkout)
            return this
        }

        fun build(): Intent {
            return decorator.decorate(Intent(context, VenmoQrcPaymentActivity::class.java))
        }
    }
}
