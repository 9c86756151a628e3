package com.zalsavel.payments.android.models.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.android.tipping.core.KeyPadType
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager.Action
import com.torlatro.android.sdk.core.context.KeyTag
import com.torlatro.android.sdk.core.context.TorlatroGlobalContext
import com.zalsavel.payments.android.models.settings.TippingSettingsViewModel.State.EditTippingPercent
import com.zalsavel.payments.android.models.settings.TippingSettingsViewModel.State.TippingPercent

@Suppress("EXPERIMENTAL_API_USAGE")
internal class TippingSettingsViewModel private constructor(
    paymentManager: Lazy<PaymentConfigurationManager>
) : ViewModel() {

    /**
     * The lazy lookup in the global context runs on first read, which is the init block. That
     * means it runs during construction.
     */
    internal constructor() : this(lazy { TorlatroGlobalContext.get(KeyTag(PaymentConfigurationManager::class.java), null) })
    internal constructor(paymentConfigurationManager: PaymentConfigurationManager) : this(lazyOf(paymentConfigurationManager))

    private val paymentConfigurationManager: PaymentConfigurationManager by paymentManager

    private val _state: MutableState<State> = MutableState.create(
        initial = State.Loading,
        mutator = ::mutate
    )

    /**
     * Live state of the view
     */
    val state: LiveData<State> = _state.toLiveData()

    /**
     * All user interactions defined in a sealed class
     */
    sealed class ViewIntent {
        /**
         * Payment configuration was updated, refresh the view
         */
        data class ConfigUpdated(val config: PaymentConfigurationManager.State.HasConfiguration) : ViewIntent()

        /**
         * Tipping has been enabled
         */
        object EnableTipping : ViewIntent()

        /**
         * Tipping has been disabled
         */
        object DisableTipping : ViewIntent()

        /**
         * Configuration is loading
         */
        object Loading : ViewIntent()

        /**
         * No configuration available
         */
        object NoConfiguration : ViewIntent()

        /**
         * Save changes made to the tipping settings
         */
        object SaveChanges : ViewIntent()

        /**
         * Edit tipping percent on tipping configuration
         */
        object EditTippingPercentage : ViewIntent()

        /**
         * Update the current value (only for percent tipping)
         *
         * @property type the type of input
         * @property value the input value added
         * @property position the position of the index that is updated
         */
        data class UpdateValue(
            val type: KeyPadType,
            val value: Int?,
            val position: Int
        ) : ViewIntent()

        /**
         * Cancel any change done to the gratuity percentages
         */
        object Cancel : ViewIntent()
    }

    /**
     * Errors that can be shown when editing the gratuity amounts
     */
    sealed class GratuityError {
        /**
         * This is set when a value exceeds maxTippingPercentage.
         */
        object GratuityTooHigh : GratuityError()

        /**
         * This is set when a preset has no value, for example after deleting all its digits.
         */
        object GratuityEmpty : GratuityError()
    }

    /**
     * Data class that defines a percentage
     *
     * @property percentage the percentage amount to show
     * @property error when to show an error for the amount
     */
    data class GratuityState(
        val percentage: Int?,
        val error: GratuityError? = null // if null, no error present, otherwise show it
    )

    /**
     * Defines the state of the view
     */
    sealed class State {
        /**
         * State showing that tipping is actually available
         *
         * @see GratuityStyle for possible gratuity styles
         */
        sealed interface TippingType {
            /**
             * Has tipping been enabled
             */
            val isTippingActivated: Boolean

            /**
             * Style chosen for the user type of gratuity
             */
            val gratuityStyle: GratuityStyle?
        }

        /**
         * In the process to fetching the configuration
         */
        object Loading : State()

        /**
         * No configuration could be found
         */
        object NoConfiguration : State()

        /**
         * Gratuity configuration is not available
         */
        object NotAvailable : State()

        /**
         * A tipping configuration with [GratuityRequestType.Extra] styling
         *
         * @property isTippingActivated has user enabled tipping
         * @property gratuityStyle style of gratuity chosen
         */
        data class TippingExtra(
            override val isTippingActivated: Boolean,
            override val gratuityStyle: GratuityStyle?
        ) : State(), TippingType

        /**
         * A tipping configuration with [GratuityRequestType.Total] styling
         *
         * @property isTippingActivated has user enabled tipping
         * @property gratuityStyle style of gratuity chosen
         */
        data class TippingTotal(
            override val isTippingActivated: Boolean,
            override val gratuityStyle: GratuityStyle?
        ) : State(), TippingType

        /**
         * A tipping configuration with [GratuityRequestType.Percent] styling
         *
         * @property isTippingActivated has user enabled tipping
         * @property gratuityStyle style of gratuity chosen
         * @property maxTippingPercentage maximum value allowed for a tipping percentage
         * @property requestType data information retrieved for the percent
         * @property percentages list of percentages that can be chosen
         */
        data class TippingPercent(
            override val isTippingActivated: Boolean,
            override val gratuityStyle: GratuityStyle?,
            val maxTippingPercentage: Int,
            val requestType: GratuityRequestType.Percent,
            val percentages: List<GratuityState>
        ) : State(), TippingType

        /**
         * State used when the user is updating the percentages
         *
         * @param isTippingActivated has user enabled tipping
         * @param gratuityStyle style of gratuity chosen
         * @param maxTippingPercentage maximum value allowed for a tipping percentage
         * @param requestType data information retrieved for the percent
         * @param percentages list of percentages that can be chosen
         */
        data class EditTippingPercent(
            val isTippingActivated: Boolean,
            val gratuityStyle: GratuityStyle?,
            val maxTippingPercentage: Int,
            val requestType: GratuityRequestType.Percent,
            val percentages: List<GratuityState>
        ) : State() {

            /**
             * Validate that the value is within the set range of the maximum allowed tipping percentage
             *
             * @param percentage percentage value to check
             *
             * @return error if percentage is out of range
             */
            fun validateGratuity(percentage: Int?): GratuityError? {
                // Order matters here. A null value counts as 0 for the range check, so an empty
                // field reports GratuityEmpty rather than GratuityTooHigh.
                return when {
                    (percentage ?: 0) > maxTippingPercentage -> GratuityError.GratuityTooHigh
                    percentage == null -> GratuityError.GratuityEmpty
                    else -> null
                }
            }
        }
    }

    /**
     * Offline counts as no configuration, and both waiting states count as loading. Outside the
     * Loading state, the Loading, NoConfiguration and ConfigUpdated intents are ignored, so the
     * view keeps the first configuration it built.
     */
    private val observer = object : StateObserver<PaymentConfigurationManager.State> {
        override fun onNext(configState: PaymentConfigurationManager.State) {
            when (configState) {
                is PaymentConfigurationManager.State.HasConfiguration -> intent(ViewIntent.ConfigUpdated(configState))
                is PaymentConfigurationManager.State.Loading -> intent(ViewIntent.Loading)
                is PaymentConfigurationManager.State.NoConfiguration -> intent(ViewIntent.NoConfiguration)
                is PaymentConfigurationManager.State.Offline -> intent(ViewIntent.NoConfiguration)
                is PaymentConfigurationManager.State.WaitingForNetwork -> intent(ViewIntent.Loading)
                is PaymentConfigurationManager.State.WaitingForRetry -> intent(ViewIntent.Loading)
            }
        }
    }

    init {
        // This subscribes for the lifetime of the view model. Each configuration state is turned
        // into a ViewIntent by the observer.
        paymentConfigurationManager.state.addObserver(observer)
    }

    override fun onCleared() {
        paymentConfigurationManager.state.removeObserver(observer)
        super.onCleared()
    }

    /**
     * Pass a ViewIntent to trigger a state change.
     *
     * @param intent the current view intent to act upon
     */
    fun intent(intent: ViewIntent) {
        // Inside update, this is the current state. reduce computes the next one, and both are
        // logged with the intent.
        _state.update { current ->
            val newState = reduce(current, intent)

            Log.TerminalTippingSettingsViewModel.d("State: $current -> $newState Intent: $intent")
            newState
        }
    }

    /**
     * Mutate states that need side-effects
     *
     * @param old the current state
     * @param state the new state
     */
    internal fun mutate(old: State, state: State) {
        // This fires only when both states expose the flag and it flips. Loading and
        // EditTippingPercent do not implement TippingType, so entering or leaving them never sends
        // an action. This includes the first config load.
        if (old is State.TippingType && state is State.TippingType && old.isTippingActivated != state.isTippingActivated) {
            val action = if (state.isTippingActivated) Action.EnableTipping else Action.DisableTipping
            paymentConfigurationManager.action(action)
        }
    }

    /**
     * Reduce a current state with a view intent
     *
     * @param current the current state
     * @param intent the current view intent
     *
     * @return the next state
     */
    internal fun reduce(current: State, intent: ViewIntent): State {
        // NoConfiguration and NotAvailable are terminal here, since every intent returns them
        // unchanged.
        return when (current) {
            is State.Loading -> current.reduce(intent)
            is State.NoConfiguration -> current
            is State.NotAvailable -> current
            is State.TippingExtra -> current.reduce(intent)
            is State.TippingPercent -> current.reduce(intent)
            is State.TippingTotal -> current.reduce(intent)
            is State.EditTippingPercent -> current.reduce(intent)
        }
    }

    /**
     * Only ConfigUpdated and NoConfiguration leave Loading. Every other intent keeps it.
     */
    private fun State.Loading.reduce(intent: ViewIntent): State {
        var state: State? = this
        when (intent) {
            is ViewIntent.ConfigUpdated -> {
                // This is an inline let, so the return exits reduce directly with NotAvailable. A
                // null gratuity configuration leaves state null, which the line below turns into
                // NoConfiguration.
                state = intent.config.configuration.gratuityConfiguration?.let { gratuityConfiguration ->
                    if (!gratuityConfiguration.isAvailable) {
                        return State.NotAvailable
                    }

                    // A missing max percentage from the user info becomes 0 in the Percent branch.
                    // Every positive preset then fails validateGratuity with GratuityTooHigh.
                    when (val style = gratuityConfiguration.style) {
                        is GratuityRequestType.Extra -> State.TippingExtra(
                            isTippingActivated = gratuityConfiguration.isEnabled,
                            gratuityStyle = gratuityConfiguration.style.toGratuityStyle()
                        )
                        is GratuityRequestType.Total -> State.TippingTotal(
                            isTippingActivated = gratuityConfiguration.isEnabled,
                            gratuityStyle = gratuityConfiguration.style.toGratuityStyle()
                        )
                        is GratuityRequestType.Percent -> State.TippingPercent(
                            isTippingActivated = gratuityConfiguration.isEnabled,
                            gratuityStyle = gratuityConfiguration.style.toGratuityStyle(),
                            maxTippingPercentage = intent.config.user.userInfo.gratuityAmountMaxPercentage?.toInt() ?: 0,
                            requestType = style,
                            percentages = style.options.map { GratuityState(it.toInt()) }
                        )
                    }
                }

                state = state ?: State.NoConfiguration
            }
            is ViewIntent.EnableTipping -> {}
            is ViewIntent.DisableTipping -> {}
            is ViewIntent.Loading -> {}
            is ViewIntent.NoConfiguration -> state = State.NoConfiguration
            is ViewIntent.SaveChanges -> {}
            is ViewIntent.UpdateValue -> {}
            is ViewIntent.Cancel -> {}
            is ViewIntent.EditTippingPercentage -> {}
        }

        // This is never null at this point. Every branch either keeps this or assigns a non-null
        // state, and the ConfigUpdated branch falls back to NoConfiguration.
        return state!!
    }

    /**
     * A null request type gives a null style rather than a default.
     */
    private fun GratuityRequestType?.toGratuityStyle(): GratuityStyle? =
        when (this) {
            null -> null
            is GratuityRequestType.Extra -> GratuityStyle.EXTRA_AMOUNT
            is GratuityRequestType.Total -> GratuityStyle.TOTAL_AMOUNT
            is GratuityRequestType.Percent -> GratuityStyle.PERCENT_AMOUNT
        }

    /**
     * Only the enable and disable intents change this state. Everything else returns it as is.
     */
    private fun State.TippingExtra.reduce(intent: ViewIntent): State.TippingExtra {
        return when (intent) {
            is ViewIntent.ConfigUpdated -> this
            is ViewIntent.EnableTipping -> copy(isTippingActivated = true)
            is ViewIntent.DisableTipping -> copy(isTippingActivated = false)
            is ViewIntent.Loading -> this
            is ViewIntent.NoConfiguration -> this
            is ViewIntent.SaveChanges -> this
            is ViewIntent.UpdateValue -> this
            is ViewIntent.Cancel -> this
            is ViewIntent.EditTippingPercentage -> this
        }
    }

    /**
     * This follows the same rules as TippingExtra, where only the tipping flag can change.
     */
    private fun State.TippingTotal.reduce(intent: ViewIntent): State.TippingTotal {
        return when (intent) {
            is ViewIntent.ConfigUpdated -> this
            is ViewIntent.EnableTipping -> copy(isTippingActivated = true)
            is ViewIntent.DisableTipping -> copy(isTippingActivated = false)
            is ViewIntent.Loading -> this
            is ViewIntent.NoConfiguration -> this
            is ViewIntent.SaveChanges -> this
            is ViewIntent.UpdateValue -> this
            is ViewIntent.Cancel -> this
            is ViewIntent.EditTippingPercentage -> this
        }
    }

    /**
     * Only the activation flag and entering edit mode change this state. Edit mode copies every
     * field unchanged.
     */
    private fun State.TippingPercent.reduce(intent: ViewIntent): State {
        var state: State? = this
        when (intent) {
            is ViewIntent.ConfigUpdated -> {}
            is ViewIntent.EnableTipping -> state = copy(isTippingActivated = true)
            is ViewIntent.DisableTipping -> state = copy(isTippingActivated = false)
            is ViewIntent.Loading -> {}
            is ViewIntent.NoConfiguration -> {}
            is ViewIntent.SaveChanges -> {}
            is ViewIntent.UpdateValue -> {}
            is ViewIntent.Cancel -> {}
            is ViewIntent.EditTippingPercentage -> state = EditTippingPercent(
                isTippingActivated,
                gratuityStyle,
                maxTippingPercentage,
                requestType,
                percentages
            )
        }

        // state starts as this and is only ever given non-null copies, so the assertion holds.
        return state!!
    }

    /**
     * Only SaveChanges, UpdateValue and Cancel act while editing, and activation changes are
     * ignored.
     */
    private fun State.EditTippingPercent.reduce(intent: ViewIntent): State {
        var state: State? = this
        when (intent) {
            is ViewIntent.ConfigUpdated -> {}
            is ViewIntent.EnableTipping -> {}
            is ViewIntent.DisableTipping -> {}
            is ViewIntent.Loading -> {}
            is ViewIntent.NoConfiguration -> {}
            is ViewIntent.SaveChanges -> {
                // Saving requires every preset to be filled and error-free. Otherwise the state
                // stays in editing and no action is sent. The check guarantees the non-null
                // assertion in the map below.
                if (percentages.all { it.percentage != null && it.error == null }) {
                    paymentConfigurationManager.action(
                        action = Action.UpdateTippingPresets(percentages = percentages.map { it.percentage!! })
                    )
                    // Leaving edit mode keeps the edited percentages. requestType still holds the
                    // options it was created with.
                    state = TippingPercent(
                        isTippingActivated,
                        gratuityStyle,
                        maxTippingPercentage,
                        requestType,
                        percentages = percentages
                    )
                }
            }
            is ViewIntent.UpdateValue -> {
                val percentage = when (intent.type) {
                    // RAW appends the digit to the current value's decimal text, so 1 then 5 gives
                    // "15", which becomes 15. A null current value starts from an empty prefix.
                    // Text beyond Int range makes toInt throw NumberFormatException.
                    KeyPadType.RAW -> "${percentages[intent.position].percentage ?: ""}${intent.value}".toInt()
                    // BACK drops the last digit, so 15 becomes 1. A single digit leaves empty
                    // text, and a null value gives the text "null". Both end as null through
                    // toIntOrNull, so the field reads as empty.
                    KeyPadType.BACK -> percentages[intent.position].percentage.toString().dropLast(1).toIntOrNull()
                    // DOUBLE_ZERO multiplies by 100 by appending "00", so 5 becomes 500, which
                    // then usually fails validateGratuity. A null value gives "00", which becomes
                    // 0.
                    KeyPadType.DOUBLE_ZERO -> "${percentages[intent.position].percentage ?: ""}00".toInt()
                    // DECIMAL and ADD keep the value but still re-run validation below.
                    KeyPadType.DECIMAL -> percentages[intent.position].percentage
                    KeyPadType.ADD -> percentages[intent.position].percentage
                }
                // The edit goes into a new list, so the list held by the current state is not
                // changed. A position outside the list throws IndexOutOfBoundsException on the
                // lookups above.
                val edit = percentages.toMutableList()

                edit[intent.position] = GratuityState(
                    percentage = percentage,
                    error = validateGratuity(percentage)
                )
                state = EditTippingPercent(
                    isTippingActivated,
                    gratuityStyle,
                    maxTippingPercentage,
                    requestType,
                    percentages = edit
                )
            }
            is ViewIntent.Cancel -> {
                // Cancel discards every edit and rebuilds the presets from requestType.options,
                // validating each one against the max. No action is sent to the configuration
                // manager.
                state = TippingPercent(
                    isTippingActivated,
                    gratuityStyle,
                    maxTippingPercentage,
                    requestType,
                    percentages = requestType.options.map { GratuityState(it.toInt(), validateGratuity(it.toInt())) }
                )
            }
            is ViewIntent.EditTippingPercentage -> {}
        }

        // Every branch keeps this or assigns a freshly built state, so state is non-null here.
        return state!!
    }

    /**
     * Defines the gratuity styling.
     */
    enum class GratuityStyle {
        /**
         * Total amount of gratuity
         */
        TOTAL_AMOUNT,

        /**
         * Additional amount of gratuity
         */
        EXTRA_AMOUNT,

        /**
         * Gratuity is a percentage amount
         */
        PERCENT_AMOUNT
    }
}

/**
 * Created on first access, so the logger lookup runs only when this property is first read.
 */
private val terminalTippingSettingsViewModelDelegate = lazy { Log["TerminalTippingSettingsViewModel"] }
val Log.Companion.TerminalTippingSettingsViewModel: Log
    get() = terminalTippingSettingsViewModelDelegate.value
