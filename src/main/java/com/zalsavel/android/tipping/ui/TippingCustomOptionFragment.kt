/*
 * Lets the user enter a custom tip either as a percentage or as a fixed amount, and shows the
 * bill, the tip, any validation error and the resulting total. Every user action (keypad keys, tab
 * switches, plus and minus, pay, toolbar navigation) is forwarded as a ViewIntent to a
 * TippingViewModel scoped to the hosting activity, and the fragment never changes tipping values
 * itself. The view model's state LiveData drives rendering, and each of the four render methods
 * rebuilds its CurrencyFormatter from the state's currency and the default locale. Views must be
 * bound in onViewCreated before any listener or observer can run.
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

import com.google.android.material.tabs.TabLayout
import com.zalsavel.android.tipping.core.GratuityAmountValidator
import com.zalsavel.android.tipping.ui.TippingViewModel.State
import com.zalsavel.android.tipping.ui.TippingViewModel.State.EnteringCustomAmountOption
import com.zalsavel.android.tipping.ui.TippingViewModel.State.EnteringCustomPercentOption
import com.zalsavel.android.tipping.ui.TippingViewModel.State.NotValidCustomAmountOption
import com.zalsavel.android.tipping.ui.TippingViewModel.State.NotValidCustomPercentOption
import com.zalsavel.android.tipping.ui.TippingViewModel.ViewIntent
import com.zalsavel.android.tipping.ui.TippingViewModel.ViewIntent.Cancel
import com.zalsavel.android.tipping.ui.TippingViewModel.ViewIntent.KeypadEvent
import com.zalsavel.android.tipping.ui.TippingViewModel.ViewIntent.MinusButtonClicked
import com.zalsavel.android.tipping.ui.TippingViewModel.ViewIntent.PayButtonClicked
import com.zalsavel.android.tipping.ui.TippingViewModel.ViewIntent.PlusButtonClicked
import com.zalsavel.android.tipping.ui.TippingViewModel.ViewIntent.SwitchToAmount
import com.zalsavel.android.tipping.ui.TippingViewModel.ViewIntent.SwitchToPercent
import com.zalsavel.android.tipping.ui.keypad.KeypadView
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.zalsavel.ui.components.totalamount.OttoTotalAmountCurrencyPosition
import com.zalsavel.ui.text.CurrencyFormatter

import java.util.Locale

class TippingCustomOptionFragment : Fragment() {

  /**
   * These lateinit view references are assigned in onViewCreated, so reading them before then
   * throws.
   */
  private lateinit var tabLayout: TabLayout
  private lateinit var originalAmountText: TextView
  private lateinit var totalAmountComponent: OttoTotalAmountComponent
  private lateinit var errorText: TextView
  private lateinit var payButton: Button

  // Shared with the hosting activity
  private val viewModel by viewModels<TippingViewModel>(ownerProducer = { requireActivity() })

  /**
   * attachToRoot is false because the fragment manager attaches the returned view to the
   * container.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_tipping_custom_option, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    tabLayout = view.findViewById(R.id.tabLayout)
    originalAmountText = view.findViewById(R.id.original_amount)
    totalAmountComponent = view.findViewById(R.id.total_amount)
    errorText = view.findViewById(R.id.error_text)
    val minusButton = view.findViewById<View>(R.id.button_minus)
    val plusButton = view.findViewById<View>(R.id.button_plus)
    payButton = view.findViewById(R.id.button_pay)

    val keypadView = view.findViewById<KeypadView>(R.id.keypad_view)

    // Cancel is only reported to the view model, and what it does (for example closing the screen)
    // is decided there.
    view.findViewById<Toolbar>(R.id.toolbar)
        .setNavigationOnClickListener {
          viewModel.intent(Cancel)
        }

    // Each key press is forwarded as a raw KeypadEvent, so the view model decides how digits,
    // double zero and back are turned into a percent or an amount.
    keypadView.setKeypadMode(KeypadView.Mode.DOUBLE_ZERO)
    keypadView.setAction(KeypadView.Action.BACK)
    keypadView.setKeyPadPressListener { key -> viewModel.intent(KeypadEvent(key)) }

    payButton.setOnClickListener { viewModel.intent(PayButtonClicked) }
    // The tab listener is registered before the observer starts. A render method whose selectTab
    // changes the current tab therefore fires onTabSelected and sends a switch intent back to the
    // view model.
    tabLayout.addOnTabSelectedListener(tabSelectedListener)
    minusButton.setOnClickListener { viewModel.intent(MinusButtonClicked) }
    plusButton.setOnClickListener { viewModel.intent(PlusButtonClicked) }

    // Observing with viewLifecycleOwner stops updates once the view is destroyed. States other
    // than the four custom-option states are ignored, leaving the views as they were.
    viewModel.state.observe(viewLifecycleOwner) { state ->
      when (state) {
        is State.EnteringCustomPercentOption -> onEnteringCustomOption(state)
        is State.NotValidCustomPercentOption -> onNotValidCustomPercentOption(state)
        is State.EnteringCustomAmountOption -> onEnteringCustomAmountOption(state)
        is State.NotValidCustomAmountOption -> onNotValidCustomAmountOption(state)
        else -> {
        }
      }
    }
  }

  /**
   * Position 0 maps to percent and 1 to amount, matching the tabs the render methods select (0 for
   * percent states, 1 for amount states). A null tab or any other position returns before an
   * intent is sent.
   */
  private val tabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
      val intent: ViewIntent = when (tab?.position) {
        0 -> SwitchToPercent
        1 -> SwitchToAmount
        else -> return
      }
      viewModel.intent(intent)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }
  }

  /**
   * Renders a valid amount entry. The total and bill amounts use the full currency formatter,
   * while the tip uses amountFormatter, which adds dropCoins() to the builder when useCents is
   * false.
   */
  private fun onEnteringCustomAmountOption(state: EnteringCustomAmountOption) {
    val currencyFormatter: CurrencyFormatter = CurrencyFormatter.Builder()
        .currency(state.currency)
        .locale(Locale.getDefault())
        .build()
    val amountFormatter: CurrencyFormatter = (
        if (state.useCents) CurrencyFormatter.Builder().currency(state.currency).locale(Locale.getDefault())
        else CurrencyFormatter.Builder().currency(state.currency).locale(Locale.getDefault()).dropCoins()
        )
        .build()

    originalAmountText.text = currencyFormatter.format(state.amount)
    totalAmountComponent.ottoAmount = amountFormatter.formatAsOttoAmount(state.gratuity)
    // A valid state hides any error left by an earlier invalid state.
    errorText.visibility = View.GONE
    tabLayout.selectTab(tabLayout.getTabAt(1))
    payButton.text = getString(
        R.string.in_app_tipping_total_format,
        currencyFormatter.format(state.total).toString()
    )
  }

  /**
   * Renders a valid percentage entry. The tip is shown as the string form of state.gratuity with a
   * "%" suffix rather than as money, while the bill and total are still formatted in the state's
   * currency.
   */
  private fun onEnteringCustomOption(state: EnteringCustomPercentOption) {
    val currencyFormatter: CurrencyFormatter = CurrencyFormatter.Builder()
        .currency(state.currency)
        .locale(Locale.getDefault())
        .build()
    originalAmountText.text = currencyFormatter.format(state.amount)
    totalAmountComponent.totalAmountValue = java.lang.String.valueOf(state.gratuity)
    totalAmountComponent.amountCurrencySymbol = "%"
    totalAmountComponent.amountCurrencyPosition = OttoTotalAmountCurrencyPosition.END
    errorText.visibility = View.GONE
    tabLayout.selectTab(tabLayout.getTabAt(0))
    payButton.text = getString(
        R.string.in_app_tipping_total_format,
        currencyFormatter.format(state.total).toString()
    )
  }

  /**
   * Renders an invalid amount entry, with the same layout as the valid case plus a visible error.
   * The TooHigh message formats maxAmount with amountFormatter, so it follows the same useCents
   * choice as the tip shown above it.
   */
  private fun onNotValidCustomAmountOption(state: NotValidCustomAmountOption) {
    val currencyFormatter: CurrencyFormatter = CurrencyFormatter.Builder()
        .currency(state.currency)
        .locale(Locale.getDefault())
        .build()
    val amountFormatter: CurrencyFormatter = (
        if (state.useCents) CurrencyFormatter.Builder().currency(state.currency).locale(Locale.getDefault())
        else CurrencyFormatter.Builder().currency(state.currency).locale(Locale.getDefault()).dropCoins()
        )
        .build()
    originalAmountText.text = currencyFormatter.format(state.amount)
    totalAmountComponent.ottoAmount = amountFormatter.formatAsOttoAmount(state.gratuity)
    // The === identity checks suit validation results that are single shared objects.
    if (state.validationResult === GratuityAmountValidator.Result.TooHigh) {
      errorText.text = getString(
          R.string.in_app_tipping_amount_over_limit,
          amountFormatter.format(state.maxAmount)
      )
    } else if (state.validationResult === GratuityAmountValidator.Result.TooLow) {
      errorText.setText(R.string.gratuity_under_limit_title)
    }
    errorText.visibility = View.VISIBLE
    tabLayout.selectTab(tabLayout.getTabAt(1))
    payButton.text = getString(
        R.string.in_app_tipping_total_format,
        currencyFormatter.format(state.total).toString()
    )
  }

  /**
   * Renders an invalid percentage entry. The TooHigh message appends "%" to maxPercentage, so a
   * maximum of 30 is shown as "30%".
   */
  private fun onNotValidCustomPercentOption(state: NotValidCustomPercentOption) {
    val currencyFormatter: CurrencyFormatter = CurrencyFormatter.Builder()
        .currency(state.currency)
        .locale(Locale.getDefault())
        .build()
    originalAmountText.text = currencyFormatter.format(state.amount)
    totalAmountComponent.totalAmountValue = java.lang.String.valueOf(state.gratuity)
    totalAmountComponent.amountCurrencySymbol = "%"
    totalAmountComponent.amountCurrencyPosition = OttoTotalAmountCurrencyPosition.END
    payButton.text = getString(
        R.string.in_app_tipping_total_format,
        currencyFormatter.format(state.total).toString()
    )
    // This when has no else branch, so a result other than TooHigh or TooLow leaves the error text
    // unchanged, but the text is still made visible below.
    when {
      state.validationResult === GratuityAmountValidator.Result.TooHigh -> {
        errorText.text = getString(
            R.string.in_app_tipping_percentage_over_limit,
            state.maxPercentage.toString() + "%"
        )
      }
      state.validationResult === GratuityAmountValidator.Result.TooLow -> {
        errorText.setText(R.string.gratuity_under_limit_title)
      }
    }
    errorText.visibility = View.VISIBLE
    tabLayout.selectTab(tabLayout.getTabAt(0))
  }

  companion object {

    /**
     * Takes no arguments because all data comes from the activity-scoped view model.
     */
    fun  newInstance() : TippingCustomOptionFragment {
      return TippingCustomOptionFragment()
    }
  }
}
