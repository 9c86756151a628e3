/*
 * Shows the tip-choice screen. Toolbar navigation and the skip button send Cancel and
 * DeclineTippingOffer to a ViewModel shared through the hosting activity. Each ChooseTipping state
 * it emits refreshes the screen: the total is formatted with the state's currency and the default
 * locale and labelled as including tax, and the preset buttons are rebound to the state's options.
 * Buttons are found through the ids in OPTIONS_BUTTONS_ID, in list order, and each bound button
 * sends either OptionSelected with its option or CustomOption.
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
import com.zalsavel.android.tipping.ui.TippingViewModel.TippingOption
import com.zalsavel.android.tipping.ui.TippingViewModel.ViewIntent
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.zalsavel.ui.text.CurrencyFormatter

import java.util.Currency
import java.util.Locale

internal class TippingOptionFragment : Fragment() {

    private val viewModel: TippingViewModel by viewModels(ownerProducer = { requireActivity() })
    private lateinit var toolbar: Toolbar
    private lateinit var totalAmountComponent: OttoTotalAmountComponent
    private lateinit var percentagesGrid: ViewGroup

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_tipping_option, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        totalAmountComponent = view.findViewById(R.id.totalAmount)
        percentagesGrid = view.findViewById(R.id.preset_percentages_grid)
        val skipTip = view.findViewById<Button>(R.id.tipping_skip_tip)
        toolbar.setNavigationOnClickListener { viewModel.intent(ViewIntent.Cancel) }

        // This runs before any state arrives, so the icon takes the button's text color as it is
        // at this moment.
        skipTip.setLeftDrawable(R.drawable.otto_icon_circles_denied_m)

        skipTip.setOnClickListener { viewModel.intent(ViewIntent.DeclineTippingOffer) }

        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is State.ChooseTipping -> onChooseTipping(state)
            }
        }
    }

    /**
     * If the drawable can't be loaded, run still executes, with a null receiver, so it clears the
     * start drawable instead of skipping the call.
     */
    private fun Button.setLeftDrawable(drawableRes: Int) {
        ContextCompat.getDrawable(requireContext(), drawableRes)?.let { DrawableCompat.wrap(it) }?.apply {
            setTint(this@setLeftDrawable.currentTextColor)
        }.run {
            setCompoundDrawablesWithIntrinsicBounds(this, null, null, null)
        }
    }

    private fun onChooseTipping(state: State.ChooseTipping) {
        // Formatting happens for every ChooseTipping state, so a new amount or currency replaces
        // the shown total.
        state.amount.run {
            CurrencyFormatter.Builder()
                .currency(state.currency)
                .locale(Locale.getDefault())
                .build().formatAsOttoAmount(this)
        }.run {
            totalAmountComponent.setOttoAmount(this)
            totalAmountComponent.setSecondaryTextTop(getString(R.string.in_app_tipping_total_incl_tax))
        }

        initPresetPercentages(state.currency, percentagesGrid, state.options)
    }

    // Up to three preset options are shown; the trailing null binds the next button to a custom amount.
    private fun initPresetPercentages(
        currency: Currency,
        percentagesGrid: ViewGroup,
        presetPercentages: List<TippingOption>
    ) =
        OPTIONS_BUTTONS_ID.asSequence()
            .mapNotNull { percentagesGrid.findViewById<View>(it) }
            .filterIsInstance<PresetPercentageButton>()
            .zip(presetPercentages.asSequence().take(3) + null)
            .forEach { (button, option) ->
                if (option != null) {
                    // zip stops at the shorter side. With two options the sequence is o1, o2,
                    // null: the first two buttons show the options, the third becomes custom and
                    // the fourth is left alone. With three options but only three matching buttons
                    // found, no button becomes custom.
                    button.bindTipAmount(option, currency)
                    // A later state replaces this listener, so a click sends the option from the
                    // latest binding.
                    button.setOnClickListener { viewModel.intent(ViewIntent.OptionSelected(option)) }
                } else {
                    button.bindCustomAmount()
                    button.setOnClickListener { viewModel.intent(ViewIntent.CustomOption) }
                }
                // Buttons are only made visible here, never hidden. A button shown by an earlier
                // state with more options stays visible with its earlier binding.
                button.visibility = View.VISIBLE
            }


    companion object {
        fun newInstance() = TippingOptionFragment()
    }
}

/**
 * The order sets the pairing: the first id found takes the first option. Ids whose view is missing
 * or isn't a PresetPercentageButton are skipped, which moves later options forward.
 */
internal val OPTIONS_BUTTONS_ID = listOf(
    R.id.tipping_custom_amount_option_1,
    R.id.tipping_custom_amount_option_2,
    R.id.tipping_custom_amount_option_3,
    R.id.tipping_custom_amount_option_4
)
