/*
 * Checks extra-amount tipping in TippingViewModel by replaying a sequence of intents and keeping
 * only the last state it emits. Both tests start an amount of 1000 in EUR with
 * GratuityRequestType.Extra, accept the offer, type a tip and press pay. A tip of 150 (15% of
 * 1000) ends entered, while 300 (30%) ends as NotValidTipAmount and still carries the typed value.
 */
package com.zalsavel.android.tipping.ui

import android.os.Looper
import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.android.tipping.ui.keypad.KeyPad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Currency

/** Tipping in a payment: the card holder accepts the offer, types a tip and pays. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TippingViewModelTest {

    /**
     * Observes forever, since there is no lifecycle owner, and idles the main looper after each
     * intent so its state is recorded before the next intent. The final !! throws if no state was
     * ever emitted.
     */
    private fun run(vararg intents: TippingViewModel.ViewIntent): TippingViewModel.State {
        val viewModel = TippingViewModel()
        var last: TippingViewModel.State? = null
        viewModel.state.observeForever { last = it }
        intents.forEach {
            viewModel.intent(it)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return last!!
    }

    private fun start() = TippingViewModel.ViewIntent.Start(1000L, Currency.getInstance("EUR"), GratuityRequestType.Extra, 25L, true)

    /**
     * Each digit becomes one KeypadEvent in order, so digits(1, 5, 0) types 150.
     */
    private fun digits(vararg d: Int) = d.map { TippingViewModel.ViewIntent.KeypadEvent(KeyPad(it)) }.toTypedArray()

    @Test
    fun extraTipWithinTheLimitIsEntered() {
        val state = run(start(), TippingViewModel.ViewIntent.AcceptTippingOffer, *digits(1, 5, 0), TippingViewModel.ViewIntent.PayButtonClicked)

        assertTrue(state is TippingViewModel.State.TipAmountEntered)
        assertEquals(150L, (state as TippingViewModel.State.TipAmountEntered).gratuity)
    }

    @Test
    fun extraTipAboveTheMaximumPercentageIsRefused() {
        val state = run(start(), TippingViewModel.ViewIntent.AcceptTippingOffer, *digits(3, 0, 0), TippingViewModel.ViewIntent.PayButtonClicked)

        assertTrue(state is TippingViewModel.State.NotValidTipAmount)
        assertEquals(300L, (state as TippingViewModel.State.NotValidTipAmount).gratuity)
    }
}
