/*
 * Tests the tipping screens under Robolectric, hosting each fragment in a bare AppCompatActivity.
 * The merchant test signs the process-wide SDK in against the shared backend, with percentage
 * tipping among the user's beta features, and starts it. It then checks the default presets, the
 * tipping switch and a preset edited on the sheet's keypad. Results are read back from the views
 * and from TippingSettingsStorage, keyed by the user's UUID. The card-holder test needs no SDK: it
 * drives TippingViewModel with a Start intent and checks the preset grid and the state a tap
 * leaves.
 */
package com.zalsavel.android.tipping.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.payments.android.payment.tipping.TippingSettingsStorage
import com.zalsavel.payments.android.sdk.User
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.zalsavel.payments.android.ui.settings.TerminalTippingSettingsModalFragment
import com.zalsavel.payments.android.ui.settings.TippingSettingFragment
import com.zalsavel.standin.BackendStandIn
import com.zalsavel.standin.SharedBackend
import com.zalsavel.ui.components.textfield.OttoTextField
import java.util.Currency
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.zalsavel.payments.android.ui.R as UiR

/** The tipping screens: the merchant's tipping settings, and the tip a card holder picks in a payment. */
@RunWith(RobolectricTestRunner::class)
class TippingScreensTest {

    /**
     * Polls the condition, idling the main looper every 10 ms so posted UI work runs, and fails
     * once 15 seconds pass without it holding.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Creates and fully sets up a plain AppCompatActivity, then adds the fragment to its content
     * view with commitNow. This way the fragment's view exists as soon as host returns.
     */
    private fun host(fragment: Fragment): FragmentActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply {
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        }

    /**
     * Returns null when the view is absent, so polling conditions can run before the layout is
     * inflated.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /** The SDK is a process-wide singleton: only this test starts it. */
    @Test
    fun theMerchantTurnsTippingOnAndEditsAPercentagePreset() {
        val server = SharedBackend.server
        server.userConfig = BackendStandIn.defaultUserConfig().apply {
            // Adds terminal-percentage-tipping to the user's beta features; the checks below
            // expect the presets to read as percentages.
            getJSONObject("userInfo").put("betaFeatures", JSONArray(listOf("terminal-percentage-tipping")))
        }
        server.payments.paymentConfig.put("GRATUITY_TYPE", "EXTRA_AMOUNT").put("GRATUITY_MIN_PA_VERSION", "1.0.0")
            .put("GRATUITY_CURRENCY_EXPONENT", "02")
        val context = RuntimeEnvironment.getApplication()
        ZalsaVelSDK.init(context, "client-1", "zalsaveltest://oauth")
        ZalsaVelSDK.user.login(server.issueRefreshToken(setOf("payment")))
        var user: User.AuthState? = null
        ZalsaVelSDK.user.state.addObserver({ user = it })
        // Login completes asynchronously, so start() is called only after LoggedIn is observed.
        // The user UUID from that state keys every storage read below.
        await { user is User.AuthState.LoggedIn }
        ZalsaVelSDK.start()
        val userId = (user as User.AuthState.LoggedIn).info.userUUID
        val storage = TippingSettingsStorage.create(context)

        val screen = host(TippingSettingFragment.newInstance("https://example.invalid/tipping"))
        val view = screen.window.decorView
        // The first preset is awaited because the screen fills it in after loading. The presets
        // then read 15%, 20% and 25%.
        await { view.text(UiR.id.tipping_preset_1_value) == "15%" }
        assertEquals(listOf("20%", "25%"), listOf(view.text(UiR.id.tipping_preset_2_value), view.text(UiR.id.tipping_preset_3_value)))
        view.findViewById<View>(UiR.id.tipping_switch).performClick()
        // The switch click must persist tipping as enabled for this user, so the await polls
        // storage rather than the view.
        await { storage.isTippingEnabled(userId) }

        // The presets sheet: the first preset 15 becomes 18 on its keypad.
        view.findViewById<View>(UiR.id.edit_tipping_presets_button).performClick()
        // The sheet is a fragment added to the same activity. The test waits until it has a view,
        // and single() fails if two sheets were added.
        await { screen.supportFragmentManager.fragments.any { it is TerminalTippingSettingsModalFragment && it.view != null } }
        val sheet = screen.supportFragmentManager.fragments.single { it is TerminalTippingSettingsModalFragment }.requireView()
        // Preset 1's input gets focus so the keypad edits it. The field's 15 becomes 1 after the
        // action key and 18 after the 8.
        sheet.findViewById<OttoTextField>(UiR.id.tipping_preset_1_input).textInputEditText.requestFocus()
        sheet.findViewById<View>(R.id.keypad_number_action).performClick()
        sheet.findViewById<View>(R.id.keypad_number_8).performClick()
        // Idles the looper so the keypad input reaches the field before confirm reads it.
        shadowOf(Looper.getMainLooper()).idle()
        sheet.findViewById<View>(UiR.id.confirm_button).performClick()

        await { view.text(UiR.id.tipping_preset_1_value) == "18%" }
        // After confirm, only the first stored percentage changes: 18, while presets 2 and 3 keep
        // 20 and 25.
        await { storage.getTippingPercentages(userId) == listOf(18, 20, 25) }
    }

    @Test
    fun theCardHolderPicksAPresetPercentage() {
        val screen = host(InAppTippingUiFragment())
        // The test drives this activity-scoped TippingViewModel directly, so its intents reach the
        // grid only if the fragment uses the same instance.
        val tipping = ViewModelProvider(screen)[TippingViewModel::class.java]
        var state: TippingViewModel.State? = null
        tipping.state.observe(screen) { state = it }
        // As the payment's tipping step starts it.
        tipping.intent(TippingViewModel.ViewIntent.Start(2000L, Currency.getInstance("EUR"), GratuityRequestType.Percent(listOf(10, 15, 20)), 25L, true))
        // The Start above gives an amount of 2000 in EUR with percent presets 10, 15 and 20.
        // Idling lets the resulting state reach the fragment before its views are read.
        shadowOf(Looper.getMainLooper()).idle()

        val options = screen.findViewById<View>(R.id.preset_percentages_grid)
        assertEquals(listOf("10%", "15%", "20%"), listOf(R.id.tipping_custom_amount_option_1, R.id.tipping_custom_amount_option_2,
            R.id.tipping_custom_amount_option_3).map { options.findViewById<View>(it).text(R.id.preset_tip_amount_title) })
        // Tapping the second option picks 15, so the last state must be TipAmountEntered with a
        // gratuity of 15 and isPreset true; the cast fails the test otherwise.
        options.findViewById<View>(R.id.tipping_custom_amount_option_2).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val entered = state as TippingViewModel.State.TipAmountEntered
        assertEquals(15L, entered.gratuity)
        assertTrue(entered.isPreset)
    }
}
