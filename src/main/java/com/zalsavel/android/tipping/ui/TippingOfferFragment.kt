/*
 * Shows the tipping offer screen. Toolbar navigation, the add-tip button and the skip button send
 * Cancel, AcceptTippingOffer and DeclineTippingOffer to a ViewModel shared through the hosting
 * activity. The fragment observes that ViewModel's state while its view exists, and an
 * OfferTipping state writes the formatted amount into the total component. The lateinit view
 * fields are set in onViewCreated, so they can be used only between that call and the view's
 * destruction.
 */
package com.zalsavel.android.tipping.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.zalsavel.android.tipping.ui.TippingViewModel.State
import com.zalsavel.android.tipping.ui.TippingViewModel.ViewIntent
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.zalsavel.ui.text.CurrencyFormatter

import java.util.Locale

internal class TippingOfferFragment : Fragment() {

    /**
     * Scoped to the activity rather than this fragment, so other fragments of the same activity
     * share this instance and its state.
     */
    private val viewModel: TippingViewModel by viewModels(ownerProducer = { requireActivity() })
    private lateinit var toolbar: Toolbar
    private lateinit var totalAmountComponent: OttoTotalAmountComponent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_tipping_offer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        totalAmountComponent = view.findViewById(R.id.totalAmount)

        toolbar.setNavigationOnClickListener { viewModel.intent(ViewIntent.Cancel) }
        val customTip: Button = view.findViewById(R.id.tipping_add_tip)
        // If the resource can't be loaded, the chain yields null and the button ends up with no
        // start icon. Otherwise the wrapped drawable is tinted white before it is attached.
        val drawableIntent = ContextCompat.getDrawable(requireContext(), R.drawable.otto_icon_symbols_tips_m)
            ?.let { DrawableCompat.wrap(it) }
            ?.also { DrawableCompat.setTint(it, ContextCompat.getColor(requireContext(), R.color.white)) }

        customTip.setCompoundDrawablesWithIntrinsicBounds(drawableIntent, null, null, null)
        val skipTip = view.findViewById<View>(R.id.tipping_skip_tip)

        customTip.setOnClickListener { viewModel.intent(ViewIntent.AcceptTippingOffer) }
        skipTip.setOnClickListener { viewModel.intent(ViewIntent.DeclineTippingOffer) }

        // States other than OfferTipping fall through the when and leave the screen unchanged.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is State.OfferTipping -> onOfferTipping(state)
            }
        }
    }

    private fun onOfferTipping(state: State.OfferTipping) {
        // The amount is formatted with the state's currency but the device's default locale, so
        // separators follow the phone's settings.
        totalAmountComponent.setOttoAmount(
            CurrencyFormatter.Builder()
                .currency(state.currency)
                .locale(Locale.getDefault())
                .build().formatAsOttoAmount(state.amount)
        )
    }

    companion object {
        fun newInstance() = TippingOfferFragment()
    }
}
