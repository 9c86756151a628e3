/*
 * Runs a tipping screen as a state machine: the UI sends each ViewIntent to intent(), which
 * reduces it with the current State into a new State and publishes that through state as LiveData.
 * reduce(State, ViewIntent) only dispatches to one overload per intent, and each overload is an
 * exhaustive when over every State subclass, so a state that does not handle an intent returns
 * itself unchanged. Gratuity values are Long amounts in minor currency units, or whole percents in
 * the custom percent flow, and are checked by GratuityAmountValidator when an option is chosen or
 * pay is pressed. Start must come first, since a keypad or pay intent in Initial throws
 * AssertionError. Cancel either steps back or wraps the current state in Cancelled, and Continue
 * restores that wrapped state.
 */
package com.zalsavel.android.tipping.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.tipping.core.GratuityAmountValidator
import com.zalsavel.android.tipping.core.GratuityAmountValidator.Result
import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.android.tipping.core.KeyPadType
import com.zalsavel.android.tipping.ui.keypad.KeyPad
import java.util.Currency
import kotlin.math.pow

/**
 * Owns the tipping state and turns intents into new states; the validator can be swapped through
 * the constructor, and the default is GratuityAmountValidator.create().
 */
class TippingViewModel(private val validator: GratuityAmountValidator = GratuityAmountValidator.create()) :
    ViewModel() {

    /**
     * Single source of truth for the screen; it begins in Initial and only changes inside
     * intent().
     */
    private val _state = MutableState.create<State>(State.Initial)

    /**
     * Read-only view of _state for observers; the UI renders from it and never writes it.
     */
    val state: LiveData<State> = _state.toLiveData()

    /**
     * Logs the intent, then computes the next state inside the update lambda from the value update
     * hands in, so the reduction always starts from the state being replaced and that value is
     * what gets logged as the old state.
     */
    fun intent(intent: ViewIntent) {
        Log.TippingViewModel.d("Intent: $intent")
        _state.update { current ->
            val newState = reduce(current, intent)
            Log.TippingViewModel.d("State: $current -> $newState. Action: $intent")
            newState
        }
    }

    /**
     * Has no side effects apart from validator calls, which makes it testable with a plain State
     * and intent. Each branch smart-casts the intent, so Kotlin picks the matching private
     * overload below; adding a ViewIntent subclass makes this when non-exhaustive until a branch
     * and overload are added.
     */
    internal fun reduce(current: State, intent: ViewIntent): State = when (intent) {
        is ViewIntent.Start -> reduce(current, intent)
        is ViewIntent.AcceptTippingOffer -> reduce(current, intent)
        is ViewIntent.DeclineTippingOffer -> reduce(current, intent)
        is ViewIntent.KeypadEvent -> reduce(current, intent)
        is ViewIntent.PayButtonClicked -> reduce(current, intent)
        is ViewIntent.OptionSelected -> reduce(current, intent)
        is ViewIntent.CustomOption -> reduce(current, intent)
        is ViewIntent.PlusButtonClicked -> reduce(current, intent)
        is ViewIntent.MinusButtonClicked -> reduce(current, intent)
        is ViewIntent.SwitchToAmount -> reduce(current, intent)
        is ViewIntent.SwitchToPercent -> reduce(current, intent)
        is ViewIntent.Cancel -> reduce(current, intent)
        is ViewIntent.Continue -> reduce(current, intent)
    }

    /**
     * Start only acts in Initial, so a second Start is ignored. Extra offers a tip first, Total
     * skips the offer and opens amount entry at 0 with canSkip true, and Percent shows preset
     * options built from intent.type.options. currencyFraction is 1 with useCents, otherwise 10 to
     * the currency's fraction digits, e.g. 100 for a two-digit currency, which makes each keypad
     * digit a whole unit.
     */
    private fun reduce(current: State, intent: ViewIntent.Start): State = when (current) {
        is State.Initial -> when (intent.type) {
            is GratuityRequestType.Extra -> State.OfferTipping(intent.amount, intent.currency, intent.maxPercentage, intent.useCents)
            is GratuityRequestType.Total -> State.EnteringTipAmount(
                intent.amount,
                intent.currency,
                0L,
                intent.maxPercentage,
                intent.useCents,
                true,
                if (intent.useCents) 1 else getFractionMultiplier(intent.currency),
                intent.type
            )
            is GratuityRequestType.Percent -> State.ChooseTipping(
                intent.amount,
                intent.currency,
                intent.maxPercentage,
                intent.useCents,
                intent.type,
                toPresets(intent.type.options, intent.amount)
            )
        }
        is State.OfferTipping,
        is State.ChooseTipping,
        is State.EnteringTipAmount,
        is State.NotValidTipAmount,
        is State.EnteringCustomPercentOption,
        is State.NotValidCustomPercentOption,
        is State.EnteringCustomAmountOption,
        is State.NotValidCustomAmountOption,
        is State.TipAmountEntered,
        is State.Cancelled -> current
    }

    /**
     * Accepting the offer opens amount entry at 0 with canSkip true, keeping the offer's amount,
     * currency and limits; the type is fixed to Extra so that Cancel from amount entry can return
     * to OfferTipping.
     */
    private fun reduce(current: State, offer: ViewIntent.AcceptTippingOffer): State = when (current) {
        is State.Initial -> current
        is State.OfferTipping -> State.EnteringTipAmount(
                current.amount,
                current.currency,
                0L,
                current.maxPercentage,
                current.useCents,
                true,
                if (current.useCents) 1 else getFractionMultiplier(current.currency),
                GratuityRequestType.Extra
            )
        is State.ChooseTipping,
        is State.EnteringTipAmount,
        is State.NotValidTipAmount,
        is State.EnteringCustomPercentOption,
        is State.NotValidCustomPercentOption,
        is State.EnteringCustomAmountOption,
        is State.NotValidCustomAmountOption,
        is State.TipAmountEntered,
        is State.Cancelled -> current
    }

    /**
     * Declining finishes the flow with a zero gratuity; from OfferTipping it is reported as Extra
     * and not a preset, while from ChooseTipping it keeps the chooser's type and is marked as a
     * preset.
     */
    private fun reduce(current: State, offer: ViewIntent.DeclineTippingOffer): State = when (current) {
        is State.Initial -> current
        is State.OfferTipping -> State.TipAmountEntered(0L, GratuityRequestType.Extra, false)
        is State.ChooseTipping -> State.TipAmountEntered(0L, current.type, isPreset = true)
        is State.EnteringTipAmount,
        is State.NotValidTipAmount,
        is State.EnteringCustomPercentOption,
        is State.NotValidCustomPercentOption,
        is State.EnteringCustomAmountOption,
        is State.NotValidCustomAmountOption,
        is State.TipAmountEntered,
        is State.Cancelled -> current
    }

    /**
     * Applies one keypad press to whichever value is being typed. Amount entry passes
     * currencyFraction so digits are whole units when cents are off, and the custom percent flow
     * passes no multiplier so each digit is one percent. An unchanged value returns the same
     * instance; any Not-valid state always goes back to its entering state, which clears the shown
     * error even if the press changed nothing.
     */
    private fun reduce(current: State, event: ViewIntent.KeypadEvent): State = when (current) {
        is State.Initial -> throw AssertionError()
        is State.EnteringTipAmount -> {
            val gratuity = editGratuityValue(current.gratuity, event.event, current.currencyFraction)
            if (gratuity == current.gratuity) {
                current
            } else {
                // canSkip follows the value, so clearing the amount back to 0 makes the entry
                // skippable again.
                State.EnteringTipAmount(
                    current.amount,
                    current.currency,
                    gratuity,
                    current.maxPercentage,
                    current.useCents,
                    gratuity == 0L,
                    current.currencyFraction,
                    current.type
                )
            }
        }
        is State.NotValidTipAmount -> {
            val gratuity = editGratuityValue(current.gratuity, event.event, current.currencyFraction)
            State.EnteringTipAmount(
                current.amount,
                current.currency,
                gratuity,
                current.maxPercentage,
                current.useCents,
                gratuity == 0L,
                current.currencyFraction,
                current.type
            )
        }
        is State.OfferTipping -> current
        is State.ChooseTipping -> current
        is State.EnteringCustomPercentOption -> {
            // No multiplier is passed here: the gratuity in this state is a percent, e.g. pressing
            // 1 then 5 gives 15.
            val gratuity = editGratuityValue(current.gratuity, event.event)
            if (gratuity == current.gratuity) {
                current
            } else {
                // total is recomputed from the percent, e.g. amount 2000 with 15 gives 2000 + 300
                // = 2300.
                State.EnteringCustomPercentOption(
                    current.amount,
                    current.currency,
                    gratuity,
                    addPercents(current.amount, gratuity),
                    current.maxPercentage,
                    current.type,
                    current.useCents,
                    current.options
                )
            }
        }
        is State.NotValidCustomPercentOption -> {
            val gratuity = editGratuityValue(current.gratuity, event.event)
            State.EnteringCustomPercentOption(
                current.amount,
                current.currency,
                gratuity,
                addPercents(current.amount, gratuity),
                current.maxPercentage,
                current.type,
                current.useCents,
                current.options
            )
        }
        is State.EnteringCustomAmountOption -> {
            val gratuity = editGratuityValue(current.gratuity, event.event, current.currencyFraction)
            if (gratuity == current.gratuity) {
                current
            } else {
                // amount and gratuity are both minor units, so the total is a plain sum, e.g. 2000
                // + 500 = 2500.
                val total = current.amount + gratuity
                State.EnteringCustomAmountOption(
                    current.amount,
                    current.currency,
                    gratuity,
                    total,
                    current.maxPercentage,
                    current.type,
                    current.useCents,
                    current.currencyFraction,
                    current.options
                )
            }
        }
        is State.NotValidCustomAmountOption -> {
            val gratuity = editGratuityValue(current.gratuity, event.event, current.currencyFraction)
            val total = current.amount + gratuity
            State.EnteringCustomAmountOption(
                current.amount,
                current.currency,
                gratuity,
                total,
                current.maxPercentage,
                current.type,
                current.useCents,
                current.currencyFraction,
                current.options
            )
        }
        is State.TipAmountEntered,
        is State.Cancelled -> current
    }

    /**
     * A preset option is validated with its percent and the bill amount. Valid finishes with that
     * percent and Skipped finishes with 0, both marked as presets. TooHigh leaves the chooser as
     * it is with no error state, and TooLow is treated as impossible for a preset and throws
     * AssertionError.
     */
    private fun reduce(current: State, selected: ViewIntent.OptionSelected): State = when (current) {
        is State.Initial -> current
        is State.ChooseTipping -> when (validator.validateGratuity(current.type, selected.option.gratuity, current.amount, current.maxPercentage)) {
            Result.Valid -> State.TipAmountEntered(selected.option.gratuity, current.type, isPreset = true)
            Result.Skipped -> State.TipAmountEntered(0L, current.type, isPreset = true)
            Result.TooLow -> throw AssertionError()
            Result.TooHigh -> current
        }
        is State.NotValidTipAmount,
        is State.EnteringTipAmount,
        is State.OfferTipping,
        is State.EnteringCustomPercentOption,
        is State.NotValidCustomPercentOption,
        is State.EnteringCustomAmountOption,
        is State.NotValidCustomAmountOption,
        is State.TipAmountEntered,
        is State.Cancelled -> current
    }

    /**
     * Choosing a custom option starts percent entry at 0 percent with the total equal to the bill
     * amount; the preset list is carried along so Cancel can rebuild ChooseTipping.
     */
    private fun reduce(current: State, option: ViewIntent.CustomOption): State = when (current) {
        is State.Initial -> current
        is State.EnteringTipAmount -> current
        is State.OfferTipping -> current
        is State.NotValidTipAmount -> current
        is State.ChooseTipping -> State.EnteringCustomPercentOption(
            current.amount,
            current.currency,
            0L,
            current.amount,
            current.maxPercentage,
            current.type,
            current.useCents,
            current.options
        )
        is State.EnteringCustomPercentOption,
        is State.NotValidCustomPercentOption,
        is State.EnteringCustomAmountOption,
        is State.NotValidCustomAmountOption,
        is State.TipAmountEntered,
        is State.Cancelled -> current
    }

    /**
     * Plus steps the custom value up by one unit: one percent in percent entry, or one whole
     * currency unit in amount entry. If the step would pass MAX_TIP_AMOUNT the value is unchanged,
     * and the Entering states then return themselves.
     */
    private fun reduce(current: State, clicked: ViewIntent.PlusButtonClicked): State = when (current) {
        is State.Initial -> current
        is State.EnteringTipAmount -> current
        is State.NotValidTipAmount -> current
        is State.OfferTipping -> current
        is State.ChooseTipping -> current
        is State.EnteringCustomPercentOption -> {
            val gratuity = increaseGratuityValue(current.gratuity)
            if (gratuity == current.gratuity) {
                current
            } else {
                State.EnteringCustomPercentOption(
                    current.amount,
                    current.currency,
                    gratuity,
                    addPercents(current.amount, gratuity),
                    current.maxPercentage,
                    current.type,
                    current.useCents,
                    current.options
                )
            }
        }
        is State.NotValidCustomPercentOption -> {
            val gratuity = increaseGratuityValue(current.gratuity)
            State.EnteringCustomPercentOption(
                current.amount,
                current.currency,
                gratuity,
                addPercents(current.amount, gratuity),
                current.maxPercentage,
                current.type,
                current.useCents,
                current.options
            )
        }
        is State.EnteringCustomAmountOption -> {
            // The step is 10 to the currency's fraction digits, taken from currency rather than
            // currencyFraction, so it is one whole unit even when cents are typed, e.g. 100 for a
            // two-digit currency.
            val gratuity = increaseGratuityValue(current.gratuity, getFractionMultiplier(current.currency))
            if (gratuity == current.gratuity) {
                current
            } else {
                val total = current.amount + gratuity
                State.EnteringCustomAmountOption(
                    current.amount,
                    current.currency,
                    gratuity,
                    total,
                    current.maxPercentage,
                    current.type,
                    current.useCents,
                    current.currencyFraction,
                    current.options
                )
            }
        }
        is State.NotValidCustomAmountOption -> {
            // A Not-valid state always moves back to entry, so pressing plus also dismisses the
            // error.
            val gratuity = increaseGratuityValue(current.gratuity, getFractionMultiplier(current.currency))
            val total = current.amount + gratuity
            State.EnteringCustomAmountOption(
                current.amount,
                current.currency,
                gratuity,
                total,
                current.maxPercentage,
                current.type,
                current.useCents,
                current.currencyFraction,
                current.options
            )
        }
        is State.TipAmountEntered,
        is State.Cancelled -> current
    }

    /**
     * Minus mirrors plus with the same steps, but is floored at 0 instead of capped, e.g. 50 minus
     * 100 gives 0.
     */
    private fun reduce(current: State, clicked: ViewIntent.MinusButtonClicked): State = when (current) {
        is State.Initial -> current
        is State.EnteringTipAmount -> current
        is State.NotValidTipAmount -> current
        is State.OfferTipping -> current
        is State.ChooseTipping -> current
        is State.EnteringCustomPercentOption -> {
            val gratuity = decreaseGratuityValue(current.gratuity)
            if (gratuity == current.gratuity) {
                current
            } else {
                State.EnteringCustomPercentOption(
                    current.amount,
                    current.currency,
                    gratuity,
                    addPercents(current.amount, gratuity),
                    current.maxPercentage,
                    current.type,
                    current.useCents,
                    current.options
                )
            }
        }
        is State.NotValidCustomPercentOption -> {
            val gratuity = decreaseGratuityValue(current.gratuity)
            State.EnteringCustomPercentOption(
                current.amount,
                current.currency,
                gratuity,
                addPercents(current.amount, gratuity),
                current.maxPercentage,
                current.type,
                current.useCents,
                current.options
            )
        }
        is State.EnteringCustomAmountOption -> {
            // Same whole-unit step as plus, e.g. 1500 becomes 1400 for a two-digit currency.
            val gratuity = decreaseGratuityValue(current.gratuity, getFractionMultiplier(current.currency))
            if (gratuity == current.gratuity) {
                current
            } else {
                val total = current.amount + gratuity
                State.EnteringCustomAmountOption(
                    current.amount,
                    current.currency,
                    gratuity,
                    total,
                    current.maxPercentage,
                    current.type,
                    current.useCents,
                    current.currencyFraction,
                    current.options
                )
            }
        }
        is State.NotValidCustomAmountOption -> {
            val gratuity = decreaseGratuityValue(current.gratuity, getFractionMultiplier(current.currency))
            val total = current.amount + gratuity
            State.EnteringCustomAmountOption(
                current.amount,
                current.currency,
                gratuity,
                total,
                current.maxPercentage,
                current.type,
                current.useCents,
                current.currencyFraction,
                current.options
            )
        }
        is State.TipAmountEntered,
        is State.Cancelled -> current
    }

    /**
     * Switching from percent to amount entry discards the typed percent: the gratuity restarts at
     * 0, the total at the bill amount, and currencyFraction is derived here because the percent
     * states do not store it.
     */
    private fun reduce(current: State, toAmount: ViewIntent.SwitchToAmount): State = when (current) {
        is State.Initial -> current
        is State.EnteringTipAmount -> current
        is State.NotValidTipAmount -> current
        is State.OfferTipping -> current
        is State.ChooseTipping -> current
        is State.EnteringCustomPercentOption -> {
            State.EnteringCustomAmountOption(
                current.amount,
                current.currency,
                0L,
                current.amount,
                current.maxPercentage,
                current.type,
                current.useCents,
                if (current.useCents) 1 else getFractionMultiplier(current.currency),
                current.options
            )
        }
        is State.NotValidCustomPercentOption -> {
            State.EnteringCustomAmountOption(
                current.amount,
                current.currency,
                0L,
                current.amount,
                current.maxPercentage,
                current.type,
                current.useCents,
                if (current.useCents) 1 else getFractionMultiplier(current.currency),
                current.options
            )
        }
        is State.EnteringCustomAmountOption,
        is State.NotValidCustomAmountOption,
        is State.TipAmountEntered,
        is State.Cancelled -> current
    }

    /**
     * Switching back to percent entry also discards the typed amount and restarts at 0 percent,
     * with the total equal to the bill amount; the percent states already in percent mode are left
     * alone.
     */
    private fun reduce(current: State, toPercent: ViewIntent.SwitchToPercent): State = when (current) {
        is State.Initial -> current
        is State.EnteringTipAmount -> current
        is State.NotValidTipAmount -> current
        is State.OfferTipping -> current
        is State.ChooseTipping -> current
        is State.EnteringCustomPercentOption -> current
        is State.NotValidCustomPercentOption -> current
        is State.EnteringCustomAmountOption -> {
            State.EnteringCustomPercentOption(
                current.amount,
                current.currency,
                0L,
                current.amount,
                current.maxPercentage,
                current.type,
                current.useCents,
                current.options
            )
        }
        is State.NotValidCustomAmountOption -> {
            State.EnteringCustomPercentOption(
                current.amount,
                current.currency,
                0L,
                current.amount,
                current.maxPercentage,
                current.type,
                current.useCents,
                current.options
            )
        }
        is State.TipAmountEntered,
        is State.Cancelled -> current
    }

    /**
     * Pay validates whatever is being typed. Valid finishes with the typed gratuity, Skipped
     * finishes with 0, and TooLow or TooHigh move to the matching Not-valid state carrying the
     * result for the UI. Not-valid states ignore Pay until the value is edited, and pressing Pay
     * in Initial throws AssertionError.
     */
    private fun reduce(current: State, clicked: ViewIntent.PayButtonClicked): State = when (current) {
        is State.Initial -> throw AssertionError()
        is State.EnteringTipAmount -> when (val result = validator.validateGratuity(current.type, current.gratuity, current.amount, current.maxPercentage)) {
            Result.Valid -> State.TipAmountEntered(current.gratuity, current.type, false)
            Result.Skipped -> State.TipAmountEntered(0L, current.type, false)
            Result.TooLow,
            Result.TooHigh ->
                State.NotValidTipAmount(
                    current.amount,
                    current.currency,
                    current.gratuity,
                    current.maxPercentage,
                    current.type,
                    current.useCents,
                    current.currencyFraction,
                    result
                )
        }
        is State.ChooseTipping -> current
        is State.NotValidTipAmount -> current
        is State.OfferTipping -> current
        is State.EnteringCustomPercentOption -> when (val result = validator.validateGratuity(current.type, current.gratuity, current.amount, current.maxPercentage)) {
            Result.Valid -> State.TipAmountEntered(current.gratuity, current.type, false)
            Result.Skipped -> State.TipAmountEntered(0L, current.type, false)
            Result.TooLow,
            Result.TooHigh ->
                State.NotValidCustomPercentOption(
                    current.amount,
                    current.currency,
                    current.gratuity,
                    current.total,
                    current.maxPercentage,
                    current.type,
                    current.options,
                    current.useCents,
                    result
                )
        }
        is State.NotValidCustomPercentOption -> current
        is State.EnteringCustomAmountOption -> when (
            val result = validator.validateGratuity(GratuityRequestType.Extra, current.gratuity, current.amount, current.maxPercentage)
        ) {
            Result.Valid -> State.TipAmountEntered(current.gratuity, GratuityRequestType.Extra, false)
            Result.Skipped -> State.TipAmountEntered(0L, GratuityRequestType.Extra, false)
            Result.TooLow,
            Result.TooHigh ->
                State.NotValidCustomAmountOption(
                    current.amount,
                    current.currency,
                    current.gratuity,
                    current.total,
                    (current.amount * current.maxPercentage) / 100,
                    current.maxPercentage,
                    current.type,
                    current.options,
                    current.useCents,
                    current.currencyFraction,
                    result
                )
        }
        is State.NotValidCustomAmountOption -> current
        is State.TipAmountEntered,
        is State.Cancelled -> current
    }

    /**
     * Cancel steps back where there is a step to go back to. Amount entry reached by accepting an
     * offer (type Extra) returns to OfferTipping, and any custom state returns to ChooseTipping
     * with its stored options. Other active states become Cancelled, wrapping the current state,
     * and Cancelled or TipAmountEntered stay as they are.
     */
    private fun reduce(current: State, cancel: ViewIntent.Cancel): State = when (current) {
        is State.Initial -> State.Cancelled(current)
        is State.OfferTipping -> State.Cancelled(current)
        is State.EnteringTipAmount -> when (current.type) {
            is GratuityRequestType.Total -> State.Cancelled(current)
            is GratuityRequestType.Extra -> State.OfferTipping(
                current.amount,
                current.currency,
                current.maxPercentage,
                current.useCents
            )
            is GratuityRequestType.Percent -> State.Cancelled(current)
        }
        is State.NotValidTipAmount -> when (current.type) {
            is GratuityRequestType.Total -> State.Cancelled(current)
            is GratuityRequestType.Extra -> State.OfferTipping(
                current.amount,
                current.currency,
                current.maxPercentage,
                current.useCents
            )
            is GratuityRequestType.Percent -> State.Cancelled(current)
        }
        is State.ChooseTipping -> State.Cancelled(current)
        is State.EnteringCustomPercentOption -> State.ChooseTipping(
            current.amount,
            current.currency,
            current.maxPercentage,
            current.useCents,
            current.type,
            current.options
        )
        is State.NotValidCustomPercentOption -> State.ChooseTipping(
            current.amount,
            current.currency,
            current.maxPercentage,
            current.useCents,
            current.type,
            current.options
        )
        is State.EnteringCustomAmountOption -> State.ChooseTipping(
            current.amount,
            current.currency,
            current.maxPercentage,
            current.useCents,
            current.type,
            current.options
        )
        is State.NotValidCustomAmountOption -> State.ChooseTipping(
            current.amount,
            current.currency,
            current.maxPercentage,
            current.useCents,
            current.type,
            current.options
        )
        is State.Cancelled,
        is State.TipAmountEntered -> current
    }

    /**
     * Continue only acts on Cancelled and restores the exact state that was cancelled, e.g.
     * Cancelled from ChooseTipping returns that same ChooseTipping instance.
     */
    private fun reduce(current: State, continued: ViewIntent.Continue): State = when (current) {
        is State.Initial,
        is State.OfferTipping,
        is State.EnteringTipAmount,
        is State.NotValidTipAmount,
        is State.ChooseTipping,
        is State.EnteringCustomPercentOption,
        is State.NotValidCustomPercentOption,
        is State.EnteringCustomAmountOption,
        is State.NotValidCustomAmountOption,
        is State.TipAmountEntered -> current
        is State.Cancelled -> current.previousState
    }

    /**
     * Adds a whole percent using integer division, so fractions of a minor unit are dropped, e.g.
     * 999 with 15 gives 999 + 149 = 1148.
     */
    private fun addPercents(amount: Long, percents: Long) = amount + (amount * percents) / 100

    /**
     * Gives the minor units in one whole unit, e.g. 2 fraction digits give 100 and 0 digits give
     * 1; it goes through Double and pow, then truncates to Long.
     */
    private fun getFractionMultiplier(currency: Currency): Long =
        (10.0.pow(currency.defaultFractionDigits.toDouble())).toLong()

    /**
     * Returns the old value when the step would pass MAX_TIP_AMOUNT; this limit is not scaled by
     * the multiplier, unlike the keypad limit.
     */
    private fun increaseGratuityValue(gratuity: Long, multiplier: Long = 1) =
        (gratuity + multiplier * 1).takeIf { it <= MAX_TIP_AMOUNT } ?: gratuity

    /**
     * Never goes below zero, so minus at 0 returns 0 and the caller sees no change.
     */
    private fun decreaseGratuityValue(gratuity: Long, multiplier: Long = 1) =
        (gratuity - multiplier * 1).coerceAtLeast(0L)

    // Edits that would exceed the upper limit leave the gratuity unchanged
    private fun editGratuityValue(gratuity: Long, event: KeyPad, multiplier: Long = 1): Long {
        // multiplier is the size of one typed unit in minor units, e.g. 100 when whole units are
        // typed in a two-digit currency, or 1 with cents or percents.
        val editedGratuity = when (event.type) {
            // Appends one typed digit, e.g. 500 with digit 3 and multiplier 100 gives 5000 + 300 =
            // 5300.
            KeyPadType.RAW -> gratuity * 10 + event.value * multiplier
            // Appends two zero digits, e.g. 500 becomes 50000.
            KeyPadType.DOUBLE_ZERO -> gratuity * 100
            // Drops the last typed digit, keeping values a multiple of multiplier, e.g. 5300 with
            // multiplier 100 gives (5300 / 1000) * 100 = 500.
            KeyPadType.BACK -> (gratuity / (multiplier * 10)) * multiplier
            else -> gratuity
        }
        // The limit scales with the multiplier, e.g. 999999 whole units or 999999 minor units; a
        // key type not matched above leaves the value unchanged.
        return editedGratuity.takeIf {
            it <= MAX_TIP_AMOUNT * multiplier
        } ?: gratuity
    }

    /**
     * Builds the preset list from whole percents, skipping zero and negative entries, e.g. 15 on
     * an amount of 2000 gives title "15%", amount 2300 and gratuity 15.
     */
    private fun toPresets(options: List<Int>, amount: Long): List<TippingOption> = options
        .filter { it > 0 }
        .map { percent ->
            TippingOption(percent.toString() + "%", amount + (amount * percent) / 100, percent.toLong())
        }

    /**
     * One preset: title is the label, amount is the bill total including the tip, and gratuity is
     * the percent that OptionSelected validates and reports.
     */
    data class TippingOption(val title: String, val amount: Long, val gratuity: Long)

    /**
     * Sealed so each reduce overload must name every state; most states carry amount, currency,
     * maxPercentage and useCents so the next state can be built from them without looking
     * elsewhere.
     */
    sealed class State {

        object Initial : State() {

            override fun toString() = "Initial"
        }

        /**
         * Shown for Extra requests before the user agrees to tip; the data here is all that Accept
         * or Decline need.
         */
        class OfferTipping(
            val amount: Long,
            val currency: Currency,
            internal val maxPercentage: Long,
            internal val useCents: Boolean
        ) : State() {

            override fun toString() = "OfferTipping(amount = $amount)"
        }

        /**
         * Preset chooser for Percent requests; options are kept so the custom states can return
         * here on Cancel.
         */
        class ChooseTipping(
            val amount: Long,
            val currency: Currency,
            internal val maxPercentage: Long,
            internal val useCents: Boolean,
            internal val type: GratuityRequestType,
            val options: List<TippingOption>
        ) : State() {

            override fun toString() = "ChooseTipping(amount = $amount)"
        }

        /**
         * Typing a tip amount in minor units; canSkip is true while gratuity is 0, and
         * currencyFraction is the keypad multiplier.
         */
        class EnteringTipAmount(
            val amount: Long,
            val currency: Currency,
            val gratuity: Long,
            internal val maxPercentage: Long,
            val useCents: Boolean,
            val canSkip: Boolean,
            internal val currencyFraction: Long,
            internal val type: GratuityRequestType
        ) : State() {

            override fun toString() = "EnteringTipAmount(amount = $amount, gratuity = $gratuity)"
        }

        /**
         * Same fields as amount entry, plus the validator result that caused it; any keypad press
         * returns to EnteringTipAmount.
         */
        class NotValidTipAmount(
            val amount: Long,
            val currency: Currency,
            val gratuity: Long,
            internal val maxPercentage: Long,
            internal val type: GratuityRequestType,
            val useCents: Boolean,
            internal val currencyFraction: Long,
            val validationResult: Result
        ) : State() {

            override fun toString() = "EnteringTipAmount(amount = $amount, gratuity = $gratuity)"
        }

        /**
         * Typing a custom percent; gratuity is the percent and total is the bill with that percent
         * added.
         */
        class EnteringCustomPercentOption(
            val amount: Long,
            val currency: Currency,
            val gratuity: Long,
            val total: Long,
            internal val maxPercentage: Long,
            internal val type: GratuityRequestType,
            val useCents: Boolean,
            internal val options: List<TippingOption>
        ) : State() {

            override fun toString() = "EnteringCustomPercentOption"
        }

        /**
         * Custom percent rejected by Pay, holding the validator result; plus, minus and keypad
         * presses return to percent entry.
         */
        class NotValidCustomPercentOption(
            val amount: Long,
            val currency: Currency,
            val gratuity: Long,
            val total: Long,
            val maxPercentage: Long,
            internal val type: GratuityRequestType,
            internal val options: List<TippingOption>,
            val useCents: Boolean,
            val validationResult: Result
        ) : State() {

            override fun toString() = "NotValidCustomPercentOption"
        }

        /**
         * Typing a custom amount in minor units; total is bill plus gratuity and currencyFraction
         * is the keypad multiplier.
         */
        class EnteringCustomAmountOption(
            val amount: Long,
            val currency: Currency,
            val gratuity: Long,
            val total: Long,
            internal val maxPercentage: Long,
            internal val type: GratuityRequestType,
            val useCents: Boolean,
            internal val currencyFraction: Long,
            internal val options: List<TippingOption>
        ) : State() {

            override fun toString() = "EnteringCustomAmountOption"
        }

        /**
         * Custom amount rejected by Pay; maxAmount is the bill times maxPercentage over 100 in
         * minor units, for the UI to show the limit.
         */
        class NotValidCustomAmountOption(
            val amount: Long,
            val currency: Currency,
            val gratuity: Long,
            val total: Long,
            val maxAmount: Long,
            internal val maxPercentage: Long,
            internal val type: GratuityRequestType,
            internal val options: List<TippingOption>,
            val useCents: Boolean,
            internal val currencyFraction: Long,
            val validationResult: Result
        ) : State() {

            override fun toString() = "NotValidCustomAmountOption"
        }

        /**
         * End of the flow; almost every intent leaves it unchanged. gratuity is a percent for
         * preset or custom percent choices and an amount for amount entries, and isPreset marks
         * choices made from the chooser.
         */
        class TipAmountEntered(
            val gratuity: Long,
            val type: GratuityRequestType,
            val isPreset: Boolean
        ) : State() {

            override fun toString() = "TipAmountEntered(gratuity = $gratuity)"
        }

        /**
         * Wraps the state that was active when Cancel arrived so Continue can restore it; Cancel
         * and every other intent except Continue leave it unchanged.
         */
        class Cancelled(internal val previousState: State) : State() {

            override fun toString() = "Cancelled"
        }
    }

    /**
     * Every user or host action the reducer accepts; each maps to one reduce overload.
     */
    sealed class ViewIntent {

        /**
         * Carries the bill, currency, request type and limits; acted on only in Initial.
         */
        class Start(
            val amount: Long,
            val currency: Currency,
            val type: GratuityRequestType,
            val maxPercentage: Long,
            val useCents: Boolean
        ) : ViewIntent() {
            override fun toString() = "Start"
        }

        object AcceptTippingOffer : ViewIntent() {

            override fun toString() = "AcceptTippingOffer"
        }

        object DeclineTippingOffer : ViewIntent() {

            override fun toString() = "DeclineTippingOffer"
        }

        /**
         * Wraps one key press; its type and value drive editGratuityValue.
         */
        class KeypadEvent(
            val event: KeyPad
        ) : ViewIntent() {

            override fun toString() = "DigitPressed(digit = $event)"
        }

        object PayButtonClicked : ViewIntent() {

            override fun toString() = "PayButtonClicked"
        }

        /**
         * Carries the chosen preset, whose gratuity is validated as a percent.
         */
        class OptionSelected(val option: TippingOption) : ViewIntent() {

            override fun toString() = "OptionSelected"
        }

        object CustomOption : ViewIntent() {

            override fun toString() = "CustomOption"
        }

        object PlusButtonClicked : ViewIntent() {

            override fun toString() = "PlusButtonClicked"
        }

        object MinusButtonClicked : ViewIntent() {

            override fun toString() = "MinusButtonClicked"
        }

        object SwitchToAmount : ViewIntent() {

            override fun toString() = "SwitchToAmount"
        }

        object SwitchToPercent : ViewIntent() {

            override fun toString() = "SwitchToPercent"
        }

        object Cancel : ViewIntent() {

            override fun toString() = "Cancel"
        }

        object Continue : ViewIntent() {

            override fun toString() = "Continue"
        }
    }
}

/**
 * Upper bound for typed or stepped tips; keypad edits scale it by the unit multiplier, while plus
 * and minus compare against it directly.
 */
internal const val MAX_TIP_AMOUNT = 999999L

/**
 * Logger used by intent(); it is created on first access under its tag and enabled at once.
 */
internal val Log.Companion.TippingViewModel: Log by lazy {
    Log["TippingViewModel"].apply { enabled = true }
}
