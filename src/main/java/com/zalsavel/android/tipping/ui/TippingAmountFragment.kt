/*
 * Shows the tip-entry screen. Toolbar navigation, keypad presses and button taps go to a view
 * model shared with the host activity as ViewIntent values. The view model's state is observed and
 * drawn back onto the views. An EnteringTipAmount state shows the hint and the pay or skip button,
 * and a NotValidTipAmount state shows the error text with the pay button. The views are looked up
 * in onViewCreated before the observer is registered, because both render methods read those
 * lateinit fields.
 */
package com.zalsavel.android.tipping.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalsavel.android.tipping.core.GratuityAmountValidator
import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.android.tipping.ui.TippingViewModel.State
import com.zalsavel.android.tipping.ui.TippingViewModel.State.NotValidTipAmount
import com.zalsavel.android.tipping.ui.TippingViewModel.ViewIntent
import com.zalsavel.android.tipping.ui.keypad.KeypadView
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.zalsavel.ui.text.CurrencyFormatter
import java.util.Locale

internal class TippingAmountFragment : Fragment() {

	private lateinit var toolbar: Toolbar
	private lateinit var originalAmountText: TextView
	private lateinit var totalAmountComponent: OttoTotalAmountComponent
	private lateinit var errorText: TextView
	private lateinit var keyPadView: KeypadView
	private lateinit var payButton: Button
	private lateinit var skipButton: Button

	// Shared with the hosting activity
	private val viewModel: TippingViewModel by viewModels({ requireActivity() })

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_tipping_amount, container, false)
	}

	override fun onViewCreated(
		view: View,
		savedInstanceState: Bundle?
	) {
		super.onViewCreated(view, savedInstanceState)
		// These lookups must finish before the observe call below, since LiveData can deliver its
		// current value as soon as the observer becomes active, and a render method would then
		// touch an uninitialized lateinit field.
		toolbar = view.findViewById(R.id.toolbar)
		originalAmountText = view.findViewById(R.id.original_amount)
		totalAmountComponent = view.findViewById(R.id.total_amount)
		errorText = view.findViewById(R.id.error_text)
		keyPadView = view.findViewById(R.id.keypad_view)
		payButton = view.findViewById(R.id.button_pay)
		skipButton = view.findViewById(R.id.button_skip)

		toolbar.setNavigationOnClickListener {
			viewModel.intent(ViewIntent.Cancel)
		}
		// The keypad is set up before its listener is attached, and every press is forwarded
		// unchanged for the view model to interpret.
		keyPadView.setKeypadMode(KeypadView.Mode.DOUBLE_ZERO)
		keyPadView.setAction(KeypadView.Action.BACK)
		keyPadView.setKeyPadPressListener {
			viewModel.intent(ViewIntent.KeypadEvent(it))
		}

		payButton.setOnClickListener {
			viewModel.intent(ViewIntent.PayButtonClicked)
		}
		skipButton.setOnClickListener {
			viewModel.intent(ViewIntent.PayButtonClicked)
		}

		// Observing with viewLifecycleOwner stops updates once the view is destroyed, and a
		// recreated view receives the latest state again.
		viewModel.state.observe(viewLifecycleOwner) { state ->
			when (state) {
				is State.EnteringTipAmount -> onEnteringTipAmount(state)
				is NotValidTipAmount -> onNotValidTipAmount(state)
			}
		}
	}

	private fun onNotValidTipAmount(state: NotValidTipAmount) {
		// The original amount uses a formatter that keeps coins. The gratuity formatter below
		// drops them when useCents is false.
		val originalCurrencyFormatter = CurrencyFormatter.Builder()
			.currency(state.currency)
			.locale(Locale.getDefault())
			.build()
		val formatterBuilder = CurrencyFormatter.Builder()
			.currency(state.currency)
			.locale(Locale.getDefault())
			.run { if (!state.useCents) this.dropCoins() else this }

		val currencyFormatter = formatterBuilder.build()
		originalAmountText.text = originalCurrencyFormatter.format(state.amount)
		totalAmountComponent.setOttoAmount(currencyFormatter.formatAsOttoAmount(state.gratuity))

		// Only TooHigh and TooLow replace the message, yet the error view is made visible for
		// every result.
		when (state.validationResult) {
			GratuityAmountValidator.Result.TooHigh -> errorText.setText(R.string.gratuity_over_limit_title)
			GratuityAmountValidator.Result.TooLow -> errorText.setText(R.string.gratuity_under_limit_title)
			else -> {
				// other results keep the current error text
			}
		}
		errorText.visibility = View.VISIBLE
		payButton.visibility = View.VISIBLE
		// In the invalid state only the pay button is offered, so skipping is not possible here.
		skipButton.visibility = View.INVISIBLE
	}

	private fun onEnteringTipAmount(state: State.EnteringTipAmount) {
		val originalCurrencyFormatter = CurrencyFormatter.Builder()
			.currency(state.currency)
			.locale(Locale.getDefault())
			.build()
		val formatterBuilder = CurrencyFormatter.Builder()
			.currency(state.currency)
			.locale(Locale.getDefault())
			.run { if (!state.useCents) this.dropCoins() else this }

		val currencyFormatter = formatterBuilder.build()
		originalAmountText.text = originalCurrencyFormatter.format(state.amount)
		totalAmountComponent.setOttoAmount(currencyFormatter.formatAsOttoAmount(state.gratuity))
		// The hint above the total depends on how the gratuity is being requested: Percent, Total
		// or Extra.
		val hintText = when (state.type) {
			is GratuityRequestType.Percent -> R.string.in_app_tipping_enter_percentage
			is GratuityRequestType.Total -> R.string.in_app_tipping_enter_total
			is GratuityRequestType.Extra -> R.string.in_app_tipping_enter_extra
		}
		totalAmountComponent.setSecondaryTextTop(getString(hintText))

		errorText.visibility = View.GONE
		// The pay and skip buttons swap, and INVISIBLE rather than GONE keeps the hidden button's
		// space so the layout does not shift.
		if (state.canSkip) {
			payButton.visibility = View.INVISIBLE
			skipButton.visibility = View.VISIBLE
		} else {
			payButton.visibility = View.VISIBLE
			skipButton.visibility = View.INVISIBLE
		}
	}

	companion object {
		/**
		 * Takes no arguments, because the fragment reads all its data from the shared view model.
		 */
		fun newInstance(): TippingAmountFragment {
			return TippingAmountFragment()
		}
	}

}
