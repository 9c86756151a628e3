/*
 * Shows one child screen at a time inside fragmentContainer, chosen by the tipping state that the
 * activity-scoped view model publishes. The observer, registered in onCreate, maps each state to a
 * child fragment class. replaceIfNeeded swaps the child only when that class differs from the last
 * one committed, so paired states such as entering and invalid amounts keep the same screen
 * instance.
 */
package com.zalsavel.android.tipping.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.tipping.ui.TippingViewModel.State

/**
 * This fragment shows the tipping child fragment that matches the current state.
 */
class InAppTippingUiFragment : Fragment() {

    /**
     * Scoped to the host activity, so the instance outlives this fragment and is shared with any
     * other component that asks the activity for it.
     */
    private val viewModel: TippingViewModel by viewModels(ownerProducer = { requireActivity() })

    /**
     * Class name of the child last committed. It is null until the first state arrives, so the
     * first state always commits.
     */
    private var lastFragmentTag: String? = null

    private val observer = Observer<State> { state ->
        when (state) {
            is State.OfferTipping -> replaceIfNeeded(TippingOfferFragment::class.java, TippingOfferFragment::newInstance)
            is State.ChooseTipping -> replaceIfNeeded(TippingOptionFragment::class.java, TippingOptionFragment::newInstance)
            is State.EnteringTipAmount ->
                replaceIfNeeded(TippingAmountFragment::class.java, TippingAmountFragment::newInstance)
            is State.NotValidTipAmount -> replaceIfNeeded(TippingAmountFragment::class.java, TippingAmountFragment::newInstance)
            is State.EnteringCustomPercentOption ->
                replaceIfNeeded(TippingCustomOptionFragment::class.java, TippingCustomOptionFragment::newInstance)
            is State.NotValidCustomPercentOption ->
                replaceIfNeeded(TippingCustomOptionFragment::class.java, TippingCustomOptionFragment::newInstance)
            is State.EnteringCustomAmountOption ->
                replaceIfNeeded(TippingCustomOptionFragment::class.java, TippingCustomOptionFragment::newInstance)
            is State.NotValidCustomAmountOption ->
                replaceIfNeeded(TippingCustomOptionFragment::class.java, TippingCustomOptionFragment::newInstance)
        }
    }

    private fun <T : Fragment> replaceIfNeeded(clazz: Class<T>, factory: () -> T) {
        val tag = clazz.name
        if (lastFragmentTag == tag) return

        // Committing synchronously puts the new child in place before the next state is handled.
        // State loss is allowed so that a state delivered after saving still swaps the screen.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, factory(), tag)
            .commitNowAllowingStateLoss()

        lastFragmentTag = tag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment, not its view, is the owner, so the subscription lasts across view
        // recreation.
        viewModel.state.observe(this, observer)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tipping, container, false)
    }
}
