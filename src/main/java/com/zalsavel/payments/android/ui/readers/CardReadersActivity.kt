/*
 * Hosts a card-reader settings and pairing flow as one full-screen fragment at a time, driven by
 * the view model's state stream. onCreate subscribes the observer, which maps each state to a
 * fragment class. replaceIfNeeded swaps that fragment into the content view only when the class
 * differs from the one last shown, and onGetTransition picks the animation from transitionRules.
 * Back presses become a Return intent to the view model, except right after a successful bond when
 * the activity was opened from a payment; that case and an Invalid state finish the activity.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
import androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN
import androidx.fragment.app.FragmentTransaction.TRANSIT_NONE
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.ui.R
import kotlin.jvm.JvmStatic

class CardReadersActivity : AppCompatActivity() {

    /**
     * Read lazily, on first use, and cached; when the extra is absent it defaults to false.
     */
    private val startFromPayment: Boolean by lazy {
        intent.getBooleanExtra(ARG_STARTED_FROM_PAYMENT, false)
    }

    private val viewModel by viewModels<CardReadersViewModel>()
    /**
     * Recomputed on every state emission and read by onBackPressed.
     */
    private var closeOnBackPress = false
    /**
     * Class name of the fragment last committed; it serves both as the fragment manager tag and as
     * the key for skipping redundant replacements. It stays null until the first state arrives.
     */
    private var lastFragmentTag: String? = null

    /**
     * Several states share one fragment class. Bonding, AdvertisingStopNeeded and
     * FinalizingBonding all map to BondingFragment, so moving between them keeps the existing
     * instance and creates no new fragment.
     */
    private val observer = Observer<ReadersSettingsViewModel.State?> { state ->
        when (state) {
            is ReadersSettingsViewModel.State.RequirementsDenied -> replaceIfNeeded(RationaleFragment::class.java, RationaleFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.Readers -> replaceIfNeeded(PairedReadersFragment::class.java, PairedReadersFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.ReaderSelected -> replaceIfNeeded(ReaderInfoFragment::class.java, ReaderInfoFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.SelectModel -> replaceIfNeeded(AvailableModelsFragment::class.java, AvailableModelsFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.ShowPowerOnInstructions -> replaceIfNeeded(PairSetupFragment::class.java, PairSetupFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.ShowPairingModeInstructions -> replaceIfNeeded(PairSetupFragment::class.java, PairSetupFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.Scanning -> replaceIfNeeded(ScanningFragment::class.java, ScanningFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.Bonding -> replaceIfNeeded(BondingFragment::class.java, BondingFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.AdvertisingStopNeeded -> replaceIfNeeded(BondingFragment::class.java, BondingFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.ConfirmCode -> replaceIfNeeded(BondingCodeFragment::class.java, BondingCodeFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.ConfirmCodeOnReader -> replaceIfNeeded(BondingCodeFragment::class.java, BondingCodeFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.FinalizingBonding -> replaceIfNeeded(BondingFragment::class.java, BondingFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.BondSuccess -> replaceIfNeeded(BondStatusFragment::class.java, BondStatusFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.BondFailed -> replaceIfNeeded(BondStatusFragment::class.java, BondStatusFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.Info -> replaceIfNeeded(InfoFragment::class.java, InfoFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.Invalid -> onInvalid()
        }
        // Runs after the when for every state, including Invalid, so any state other than
        // BondSuccess clears the flag. For example, a payment launch that reaches BondSuccess and
        // then BondFailed ends with false.
        closeOnBackPress = (startFromPayment && state is ReadersSettingsViewModel.State.BondSuccess)
    }

    // Transition animation to use for each (origin, destination) fragment pair
    private val transitionRules = listOf(
        Triple(PairedReadersFragment::class.java, ReaderInfoFragment::class.java, TRANSIT_FRAGMENT_OPEN),
        Triple(ReaderInfoFragment::class.java, PairedReadersFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

        Triple(ReaderInfoFragment::class.java, AvailableModelsFragment::class.java, TRANSIT_FRAGMENT_CLOSE),
        Triple(PairedReadersFragment::class.java, AvailableModelsFragment::class.java, TRANSIT_FRAGMENT_OPEN),
        Triple(AvailableModelsFragment::class.java, PairedReadersFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

        Triple(AvailableModelsFragment::class.java, PairSetupFragment::class.java, TRANSIT_FRAGMENT_OPEN),
        Triple(PairSetupFragment::class.java, AvailableModelsFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

        Triple(AvailableModelsFragment::class.java, ScanningFragment::class.java, TRANSIT_FRAGMENT_OPEN),
        Triple(ScanningFragment::class.java, AvailableModelsFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

        Triple(BondingFragment::class.java, ScanningFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

        Triple(BondStatusFragment::class.java, ScanningFragment::class.java, TRANSIT_FRAGMENT_CLOSE),
        Triple(BondStatusFragment::class.java, AvailableModelsFragment::class.java, TRANSIT_FRAGMENT_CLOSE),
        Triple(BondStatusFragment::class.java, PairedReadersFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

        Triple(PairedReadersFragment::class.java, RationaleFragment::class.java, TRANSIT_FRAGMENT_OPEN),
        Triple(RationaleFragment::class.java, PairedReadersFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

        Triple(ReaderInfoFragment::class.java, RationaleFragment::class.java, TRANSIT_FRAGMENT_OPEN),
        Triple(RationaleFragment::class.java, ReaderInfoFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

        Triple(ScanningFragment::class.java, RationaleFragment::class.java, TRANSIT_FRAGMENT_OPEN),
        Triple(RationaleFragment::class.java, ScanningFragment::class.java, TRANSIT_FRAGMENT_CLOSE),

        Triple(ScanningFragment::class.java, InfoFragment::class.java, TRANSIT_FRAGMENT_OPEN),
        Triple(InfoFragment::class.java, ScanningFragment::class.java, TRANSIT_FRAGMENT_CLOSE)
    )

    /**
     * The first rule whose origin and destination both match wins; unlisted pairs get
     * TRANSIT_NONE, and so does a null origin, since every rule has a non-null origin. For
     * example, ScanningFragment to BondingFragment is unlisted and gets no animation, while
     * BondingFragment back to ScanningFragment gets TRANSIT_FRAGMENT_CLOSE.
     */
    private fun onGetTransition(origin: Class<out Fragment>?, dest: Class<out Fragment>?): Int {
        return transitionRules.find { it.first == origin && it.second == dest }?.third ?: TRANSIT_NONE
    }

    private fun onInvalid() {
        finish()
    }

    /**
     * The producer is invoked only after the tag check passes, so no fragment is built when the
     * same class is already showing.
     */
    private fun <T : Fragment> replaceIfNeeded(clazz: Class<out T>, fragmentProducer: () -> T) {
        val name = clazz.name
        if (lastFragmentTag == name) return
        val fragment = fragmentProducer()
        // The outgoing fragment is looked up by the previous tag, so the transaction can pair it
        // with the incoming one and ask onGetTransition for an animation.
        val previousFragment = supportFragmentManager.findFragmentByTag(lastFragmentTag)
        // commitNowAllowingStateLoss applies the replacement synchronously and does not throw if
        // the activity's state has already been saved. This lets a state emission after
        // onSaveInstanceState still swap the fragment, at the cost of that change not being in the
        // saved state.
        supportFragmentManager
            .beginSharedElementTransaction(applicationContext, previousFragment, fragment, ::onGetTransition)
            .replace(android.R.id.content, fragment, name)
            .commitNowAllowingStateLoss()
        // Updated only after the commit, so the next emission compares against the fragment
        // actually shown.
        lastFragmentTag = name
    }

    /**
     * The default back behaviour is never invoked; navigation back is left to the view model,
     * which answers with a new state.
     */
    override fun onBackPressed() {
        if (closeOnBackPress) {
            finish()
        } else {
            viewModel.intent(ReadersSettingsViewModel.ViewIntent.Return)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The orientation lock depends on a boolean resource, so it can differ by resource
        // configuration.
        if (resources.getBoolean(R.bool.pairing_is_portrait_only)) {
            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }
        // Observing with the activity as lifecycle owner delivers states only while it is started
        // and removes the observer on destroy.
        viewModel.state.toLiveData().observe(this, observer)
    }

    companion object {
        private const val ARG_STARTED_FROM_PAYMENT = "ARG_STARTED_FROM_PAYMENT"

        /**
         * Exposed to Java as a static method and always launches with the payment flag set to
         * false.
         */
        @JvmStatic
        fun newIntent(context: Context) = newIntent(context, false)

        /**
         * Internal overload that lets callers inside the module mark the launch as coming from a
         * payment.
         */
        internal fun newIntent(context: Context, startedFromPayment: Boolean): Intent {
            return Intent(context, CardReadersActivity::class.java)
                .putExtra(ARG_STARTED_FROM_PAYMENT, startedFromPayment)
        }
    }
}
