/*
 * Hosts PayPal QR code activation and gates it behind a requirements check. onCreate starts
 * observing the shared view model's state, then shows a RequirementsFragment. Only a granted
 * result from that fragment calls viewModel.onStart; any other result closes the activity.
 * IntentBuilder chooses between this activity and the Venmo one from the requested appearance.
 */
package com.zalsavel.android.qrc.paypal.ui.activation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.qrc.paypal.ui.PayPalQrcType
import com.zalsavel.android.qrc.ui.activation.ActivationActivityResources
import com.zalsavel.android.qrc.ui.activation.ActivationFragment
import com.zalsavel.android.qrc.ui.activation.QrcActivationActivity
import com.zalsavel.android.qrc.ui.activation.QrcActivationState
import com.zalsavel.android.qrc.venmo.ui.activation.VenmoQrcActivationActivity
import com.torlatro.android.sdk.core.R
import com.torlatro.android.sdk.core.requirements.Requirement
import com.torlatro.android.sdk.core.requirements.RequirementsFragment

class PayPalQrcActivationActivity : QrcActivationActivity() {

    /**
     * Scoped to this activity through the factory from viewModelFactoryProducer;
     * PayPalQrcActivationFragment obtains the same instance through requireActivity.
     */
    private val viewModel: PayPalQrcActivationViewModel by viewModels { viewModelFactoryProducer }

    /**
     * Hands each emitted state to the base class's setState.
     */
    private val observer = Observer<QrcActivationState> { setState((it)) }

    override val activityResources: ActivationActivityResources = payPalQrcActivationResources

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.AppTheme_FloatingStyle_Light)

        // Observation starts before any requirement check, so states emitted after
        // viewModel.onStart reach setState.
        viewModel.state.observe(this, observer)

        onPublicBuildStart()
    }

    private fun onInternalBuildStart() {
        viewModel.onStart()
    }

    private fun onPublicBuildStart() {
        // Registered before navigateTo so the requirements result has a listener; it is tied to
        // this activity's lifecycle. A missing result code is read as 0 and compared against
        // RESULT_CODE_GRANTED.
        supportFragmentManager.setFragmentResultListener(RequirementsFragment.RESULT_TAG, this) { _, data ->
            if (data.getInt(RequirementsFragment.RESULT_EXTRA_CODE, 0) == RequirementsFragment.RESULT_CODE_GRANTED) {
                viewModel.onStart()
            } else {
                finish()
            }
        }

        // The fragment checks authentication, fine location permission and location services for
        // the Payment scope before reporting back through the listener above.
        navigateTo(
            RequirementsFragment.Builder()
                .requirement(Requirement.Authentication)
                .requirement(Requirement.FineLocationPermission)
                .requirement(Requirement.LocationEnabled)
                .scope(Scope.Payment)
                .build()
        )
    }

    override fun onCreateActivationFragment(): ActivationFragment = PayPalQrcActivationFragment()

    internal class IntentBuilder(private val context: Context) {

        // Defaults to PayPal, so build() without appearance() targets this activity.
        private var appearance: PayPalQrcType = PayPalQrcType.PayPal

        fun appearance(appearance: PayPalQrcType) = apply { this.appearance = appearance }

        fun build(): Intent {
            // Only PayPal maps to this class; every other PayPalQrcType value opens
            // VenmoQrcActivationActivity.
            val clazz = when (appearance) {
                PayPalQrcType.PayPal -> PayPalQrcActivationActivity::class.java
                else -> VenmoQrcActivationActivity::class.java
            }

            return Intent(context, clazz)
        }
    }
}
