/*
 * Hosts the Venmo QR code activation flow and starts activation only after the user passes a
 * requirements screen. In onCreate it subscribes to the view model's state, passing each state to
 * setState. It then opens a requirements screen for authentication, fine location permission and
 * location being enabled, under the payment scope. A granted result calls viewModel.onStart(), and
 * any other result closes the activity. The fragment it creates reaches the same view model
 * through this activity's view model store.
 */
package com.zalsavel.android.qrc.venmo.ui.activation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.qrc.ui.activation.ActivationActivityResources
import com.zalsavel.android.qrc.ui.activation.ActivationFragment
import com.zalsavel.android.qrc.ui.activation.QrcActivationActivity
import com.zalsavel.android.qrc.ui.activation.QrcActivationState
import com.torlatro.android.sdk.core.requirements.Requirement
import com.torlatro.android.sdk.core.requirements.RequirementsFragment

open class VenmoQrcActivationActivity : QrcActivationActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, VenmoQrcActivationActivity::class.java)
        }
    }

    /**
     * Scoped to this activity and built by Factory on first access, which happens in onCreate; the
     * fragment looks up this same instance.
     */
    private val viewModel by viewModels<VenmoQrcActivationViewModel> { VenmoQrcActivationViewModel.Factory() }
    private val observer = Observer<QrcActivationState> { setState(it) }
    override val activityResources: ActivationActivityResources = venmoQrcActivationResources

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribing before the requirement check means states emitted after onStart reach
        // setState.
        viewModel.state.observe(this, observer)

        onPublicBuildStart()
    }

    override fun onCreateActivationFragment(): ActivationFragment = VenmoQrcActivationFragment()

    private fun onInternalBuildStart() {
        viewModel.onStart()
    }

    private fun onPublicBuildStart() {
        // The listener is registered before navigating so the requirements result has a receiver
        // when it is delivered.
        supportFragmentManager.setFragmentResultListener(
            RequirementsFragment.RESULT_TAG,
            this
        ) { _, bundle ->
            when (bundle.getInt(RequirementsFragment.RESULT_EXTRA_CODE, 0)) {
                RequirementsFragment.RESULT_CODE_GRANTED -> viewModel.onStart()
                else -> finish()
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
}
