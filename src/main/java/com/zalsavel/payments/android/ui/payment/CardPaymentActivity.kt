/*
 * Runs a card payment as a sequence of fragment screens. IntentBuilder packs amount, reference, a
 * feature bitmask and an alternatives flag into the launch intent, and onStart turns the first
 * three into a Start intent for the view model, paired with Stop in onStop. One observer takes
 * transaction states and either ends the activity with a result or maps them through
 * onCreateFragmentContainer to a fragment class, which navigateTo swaps into R.id.container with
 * transitions picked from the previous and next class. A second observer shows, reuses or
 * dismisses the cancel confirmation dialog and finishes the activity when the prompt state says
 * so. The result starts as Canceled in onCreate and is overwritten on failure or completion, and
 * back presses go to the view model instead of closing the activity.
 */
package com.zalsavel.payments.android.ui.payment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.viewModels
import androidx.annotation.CallSuper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.show

/** Configures the builder as a non-cancelable prompt confirming payment cancellation. */
internal fun AlertDialog.Builder.cancelPaymentPrompt(
    onPositive: () -> Unit,
    onNegative: () -> Unit
): AlertDialog.Builder {
    // The negative button runs its callback before dismissing and the positive one dismisses
    // before its callback; setCancelable(false) below means back and outside touches cannot close
    // the dialog, so the user closes it only with one of the two buttons.
    setMessage(context.getString(R.string.cancel_purchase_text))
    setNegativeButton(context.getString(R.string.no)) { dialog, _ ->
        onNegative()
        dialog.dismiss()
    }
    setPositiveButton(context.getString(R.string.yes)) { dialog, _ ->
        dialog.dismiss()
        onPositive()
    }
    setCancelable(false)
    return this
}


/**
 * CardPaymentActivity runs a card payment.
 * It is started with an intent created by [IntentBuilder] and sets its result to an intent holding
 * the request extras under [RESULT_EXTRA_REQUEST] and a [CardPaymentResult] under [RESULT_EXTRA_PAYLOAD].
 *
 * @see IntentBuilder
 */
@Suppress("TooManyFunctions")
internal open class CardPaymentActivity : AppCompatActivity() {

    /**
     * Start [IntentBuilder] with Android context instance.
     *
     * @param context Android context to start
     */
    class IntentBuilder(private val context: Context) {

        /**
         * -1 marks the amount as unset; build rejects any negative value, so 0 is the smallest
         * amount accepted.
         */
        private var amount = -1L
        private var reference: TransactionReference? = null
        /**
         * Installments are on unless turned off, and tipping is off unless turned on.
         */
        private var enableInstallments = true
        private var enableTipping = false
        /**
         * Null means not yet chosen, and build throws unless enableLogin was called.
         */
        private var enableLogin: Boolean? = null
        private var hasAlternatives: Boolean = false

        /**
         * Specify transaction amount
         *
         * @param amount transaction amount as [Long]
         */
        fun amount(amount: Long) = apply { this.amount = amount }

        /**
         * Specify reference of the transaction
         *
         * @param reference transaction reference [TransactionReference]
         */
        fun reference(reference: TransactionReference) = apply { this.reference = reference }

        /**
         * Set flag whether to enable installments support in the activity.
         *
         * @param enable specify to enable installments
         */
        fun enableInstalments(enable: Boolean) = apply { this.enableInstallments = enable }

        /**
         * Set flag whether to enable tipping support in the activity.
         *
         * @param enable specify to enable tipping
         */
        fun enableTipping(enable: Boolean) = apply { this.enableTipping = enable }

        /**
         * Set flag whether to enable login. This flag is mandatory.
         *
         * @param enable specify to enable login
         */
        fun enableLogin(enable: Boolean) = apply { this.enableLogin = enable }

        /**
         * Specify if payment methods other than the card reader are available.
         *
         * @param hasAlternatives whether alternative payment methods are available
         */
        fun hasAlternatives(hasAlternatives: Boolean) = apply { this.hasAlternatives = hasAlternatives }

        /**
         * @throws IllegalArgumentException when mandatory parameters not specified
         */
        fun build(): Intent {
            // The checks run in this order, so when several values are missing the exception names
            // the first failing one: amount, then reference, then the login flag.
            if (amount < 0) {
                throw IllegalArgumentException("Invalid amount $amount")
            }
            reference ?: throw IllegalArgumentException("Transaction reference must be specified")
            val login = enableLogin ?: throw IllegalArgumentException("Flag enableLogin must be set")

            // feature bits: 4 - installments, 1 - tipping, 8 - login
            var features = 0L
            // Example: with the defaults (installments on, tipping off) and login enabled,
            // features is 4 or 8 = 12; with installments turned off and tipping on, it is 1 or 8 =
            // 9.
            if (enableInstallments) features = features or 4L
            if (enableTipping) features = features or 1L
            if (login) features = features or 8L

            // These extras keys are the ones the activity reads back through its amount, reference
            // and features getters.
            return Intent(context, CardPaymentActivity::class.java).apply {
                putExtra(REQUEST_EXTRA_AMOUNT, amount)
                putExtra(REQUEST_EXTRA_REFERENCE, reference)
                putExtra(REQUEST_EXTRA_FEATURES, features)
                putExtra(REQUEST_HAS_ALTERNATE_PAYMENT_METHODS, hasAlternatives)
            }
        }
    }

    /**
     * @hide
     */
    class FragmentContainer(
        val tag: Class<out PaymentFragment>,
        val factory: () -> PaymentFragment,
    )

    /**
     * Obtained through viewModels(), so it is scoped to this activity and the same instance
     * survives configuration changes.
     */
    private val viewModel: CardPaymentViewModel by viewModels()
    /**
     * The cancel dialog currently in use, kept so that repeated PromptVisible states reuse it and
     * any other prompt state can dismiss it.
     */
    private var dialog: AlertDialog? = null
    /**
     * The fragment class currently shown in the container, null before the first navigation; it
     * drives both the skip check and the choice of transitions in navigateTo.
     */
    private var lastTag: Class<out PaymentFragment>? = null

    /**
     * Read from the intent on every access; -1 is the unset marker and makes the getter throw,
     * which IntentBuilder never produces because it rejects negative amounts.
     */
    private val amount: Long
        get() =
            intent.getLongExtra(REQUEST_EXTRA_AMOUNT, -1L).also {
                if (it == -1L) {
                    throw IllegalArgumentException("Mandatory argument CardPaymentActivity.REQUEST_EXTRA_AMOUNT is not provided")
                }
            }

    /**
     * Throws when the extra is absent; onCreate sets the extras class loader first so this
     * parcelable can be unmarshalled.
     */
    private val reference: TransactionReference
        get() =
            intent.getParcelableExtra<TransactionReference>(REQUEST_EXTRA_REFERENCE)
                ?: throw IllegalArgumentException("Mandatory argument CardPaymentActivity.REQUEST_EXTRA_REFERENCE is not provided")

    /**
     * A missing extra defaults to 0, meaning no feature bits are set.
     */
    private val features: Long
        get() = intent.getLongExtra(REQUEST_EXTRA_FEATURES, 0)

    /**
     * Failed and Completed go to their own handlers, which set the activity result; every other
     * state only changes the screen shown.
     */
    private val transactionStateObserver = Observer<PaymentViewModel.State> {
        if (it is PaymentViewModel.State.Failed) {
            onFailed(it)
        } else if (it is PaymentViewModel.State.Completed) {
            onCompleted(it)
        } else {
            navigate(it)
        }
    }

    /**
     * Finished closes the activity, PromptVisible builds the dialog on first use and shows it, and
     * any other state dismisses the dialog and clears the field so the next prompt is built
     * afresh.
     */
    private val promptStateObserver = Observer<CardPaymentViewModel.State> {
        if (it is CardPaymentViewModel.State.Finished) {
            finish()
        } else if (it is CardPaymentViewModel.State.PromptVisible) {
            if (dialog == null) {
                dialog = AlertDialog.Builder(this, R.style.ZalsaVel_Theme_Dialog).cancelPaymentPrompt(
                    ::onPositiveButton,
                    ::onNegativeButton,
                ).create()
            }

            dialog?.show(this)
        } else {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Each PinEntrance state overwrites the stored analytics event with that state's info, so a
     * confirmed cancel reports the most recent pin-entry details.
     */
    private fun navigate(state: PaymentViewModel.State) {
        if (state is PaymentViewModel.State.PinEntrance)
            clickedCancelPaymentEvent = InternalAnalyticsReporter.Event.ClickedCancelPaymentInPinEntrance(state.info)

        // A null container, returned for states with no matching screen, leaves the current
        // fragment in place.
        onCreateFragmentContainer(state)?.let {
            navigateTo(it.tag, it.factory)
        }
    }

    /**
     * Set by navigate and read by reportClickedCancelPaymentInPinEntrance; it stays null until a
     * PinEntrance state arrives, and while null nothing is reported.
     */
    private var clickedCancelPaymentEvent: InternalAnalyticsReporter.Event.ClickedCancelPaymentInPinEntrance? = null

    private fun <F> navigateTo(
        tag: Class<out F>,
        factory: () -> F,
    ) where F : PaymentFragment {
        // Several states map to the same fragment class, such as the three gratuity states to
        // TippingFragment, so consecutive states of one screen keep the current fragment instead
        // of replacing it.
        if (lastTag == tag) return

        val fragment = factory()
        // The outgoing fragment is looked up before the replace so it can get its exit transition,
        // hand arguments to the new fragment and be told it is detaching.
        val oldFragment =
            (supportFragmentManager.findFragmentById(R.id.container)) as? PaymentFragment

        // An enter transition is always built, starting from empty when lastTag is null; an exit
        // transition exists only once a previous screen has been shown.
        val enterTransition = onCreateEnterTransition(lastTag, tag)
        val exitTransition = lastTag?.let { onCreateExitTransition(it, tag) }

        if (exitTransition != null && oldFragment != null) {
            // when exit and enter transitions specified,
            // they should be run in sequence
            // so we shape enter transition as latter one,
            // and so we need to delay it start to let exit transition to run first
            enterTransition.startDelay =
                resources.getInteger(R.integer.payment_exit_animation_duration).toLong()
        }

        fragment.enterTransition = enterTransition
        oldFragment?.exitTransition = exitTransition

        // The outgoing fragment writes into the new fragment's argument bundle before it is
        // replaced, so data can pass from one screen to the next; the first fragment gets an empty
        // bundle.
        fragment.arguments = Bundle().apply {
            oldFragment?.prepareArguments(this)
        }

        // let the old fragment know it is about to be replaced
        oldFragment?.onDetaching()

        // replace fragment in the same container and commit the transaction right away
        supportFragmentManager
            .beginTransaction()
            .disallowAddToBackStack()
            .setReorderingAllowed(true)
            .replace(R.id.container, fragment)
            .commitNowAllowingStateLoss()

        // Recorded only after the commit, so the next skip check and transition choice compare
        // against the screen actually shown.
        lastTag = tag
    }

    /**
     * Applied in onCreate after super.onCreate and before setContentView, so the layout inflates
     * with it; a subclass can return another style resource to restyle the payment screens.
     */
    open fun overrideTheme(): Int = R.style.AppTheme_CardPayment

    /**
     * RESULT_OK is used for every outcome, and the caller tells cancel, failure and completion
     * apart by the CardPaymentResult payload; the original request extras are echoed back so the
     * caller can match the result to its request.
     */
    private fun prepareResult(result: CardPaymentResult) {
        setResult(
            Activity.RESULT_OK,
            Intent().also {
                it.putExtra(RESULT_EXTRA_REQUEST, intent.extras)
                it.putExtra(RESULT_EXTRA_PAYLOAD, result)
            },
        )
    }

    /**
     * The failure result is written first, so it stands whether the activity finishes now or
     * later. A user cancel finishes at once, while other reasons show PaymentFailedFragment
     * through navigate. In that case the activity stays open until the prompt state becomes
     * Finished, for example after a back press while the view-model state is CanFinish.
     */
    private fun onFailed(state: PaymentViewModel.State.Failed) {
        prepareResult(state.reason.toPaymentResult())

        if (state.reason is TransactionFailureReason.CanceledByUser) {
            finish()
        } else {
            navigate(state)
        }
    }

    /**
     * Completion finishes right away, unlike non-user failures, which stay on the failure screen.
     */
    private fun onCompleted(state: PaymentViewModel.State.Completed) {
        prepareResult(CardPaymentResult.Completed(state.result))
        finish()
    }

    /**
     * The pin-entry analytics event is reported before the cancel is confirmed to the view model.
     */
    private fun onPositiveButton() {
        reportClickedCancelPaymentInPinEntrance()
        viewModel.intent(CardPaymentViewModel.ViewIntent.ConfirmTransactionCancel)
    }

    private fun onNegativeButton() {
        viewModel.intent(CardPaymentViewModel.ViewIntent.DismissTransactionCancel)
    }

    /**
     * @suppress
     */
    override fun onBackPressed() {
        // super is not called, so the back key never closes the activity by itself; the view model
        // decides, based on its state, whether to ignore it, cancel directly, show the prompt or
        // finish.
        viewModel.intent(CardPaymentViewModel.ViewIntent.Cancel)
    }

    /**
     * Return fragment container for the given state, or null if no screen matches it. Custom
     * container can be returned here to support custom states.
     */
    open fun onCreateFragmentContainer(state: PaymentViewModel.State): FragmentContainer? =
        when (state) {
            is PaymentViewModel.State.ConnectingToReader,
            is PaymentViewModel.State.WaitingForReader,
            is PaymentViewModel.State.WakingUpReader,
            -> FragmentContainer(
                ConnectingToReaderFragment::class.java,
                ConnectingToReaderFragment.Factory,
            )

            is PaymentViewModel.State.ReaderIsSwitchedOff -> FragmentContainer(
                PowerOnReaderFragment::class.java,
                PowerOnReaderFragment.Factory,
            )

            is PaymentViewModel.State.ConnectReader -> FragmentContainer(
                ConnectReaderFragment::class.java,
                ConnectReaderFragment.Factory,
            )

            is PaymentViewModel.State.SelectingGratuity,
            is PaymentViewModel.State.WrongGratuityValue,
            is PaymentViewModel.State.WaitingForGratuity,
            ->
                FragmentContainer(
                    TippingFragment::class.java,
                    TippingFragment.Factory,
                )

            is PaymentViewModel.State.SelectInstallment -> FragmentContainer(
                InstallmentsFragment::class.java,
                InstallmentsFragment.Factory,
            )

            is PaymentViewModel.State.ReaderUpdating,
            is PaymentViewModel.State.UpdateFailed,
            is PaymentViewModel.State.ReaderRebooting,
            -> FragmentContainer(
                UpdatingReaderFragment::class.java,
                UpdatingReaderFragment.Factory,
            )

            is PaymentViewModel.State.PresentCard,
            is PaymentViewModel.State.CardPresented,
            is PaymentViewModel.State.PaymentAppsList,
            ->
                FragmentContainer(
                    PresentCardFragment::class.java,
                    PresentCardFragment.Factory,
                )

            is PaymentViewModel.State.Authorizing -> FragmentContainer(
                ProcessingFragment::class.java,
                ProcessingFragment.Factory,
            )

            is PaymentViewModel.State.PinEntrance -> FragmentContainer(
                PinFragment::class.java,
                PinFragment.Factory,
            )

            is PaymentViewModel.State.RequireSignature -> FragmentContainer(
                SignatureFragment::class.java,
                SignatureFragment.Factory,
            )

            is PaymentViewModel.State.WaitingCardRemoval -> FragmentContainer(
                RemoveCardFragment::class.java,
                RemoveCardFragment.Factory,
            )

            is PaymentViewModel.State.RequirementsDenied -> FragmentContainer(
                RationaleFragment::class.java,
                RationaleFragment.Factory,
            )

            is PaymentViewModel.State.Failed -> FragmentContainer(
                PaymentFailedFragment::class.java,
                PaymentFailedFragment.Factory,
            )

            else -> null
        }

    /**
     * Default enter transition of fragment. When there is no previous fragment it transitions
     * from empty.
     */
    open fun onCreateEnterTransition(
        from: Class<out PaymentFragment>?,
        to: Class<out PaymentFragment>,
    ): Transition {
        // With no screen shown yet, the first fragment always uses the enter-from-empty
        // transition, whatever its class.
        if (from == null) {
            return TransitionInflater.from(this).inflateTransition(R.transition.payment_enter_from_empty)
        }

        // The resource is chosen by target class first and then by source class, and any pair not
        // listed falls back to the default enter transition. For example, moving from
        // TippingFragment to ProcessingFragment gives payment_processing_enter, while coming from
        // InstallmentsFragment gives the full-screen variant. UpdatingReaderFragment,
        // PaymentFailedFragment and RationaleFragment use one transition whatever the source.
        val id = when (to) {
            ProcessingFragment::class.java ->
                when (from) {
                    ConnectingToReaderFragment::class.java -> R.transition.payment_processing_enter
                    PowerOnReaderFragment::class.java -> R.transition.payment_processing_enter
                    ConnectReaderFragment::class.java -> R.transition.payment_processing_enter_full_screen
                    TippingFragment::class.java -> R.transition.payment_processing_enter
                    InstallmentsFragment::class.java -> R.transition.payment_processing_enter_full_screen
                    PinFragment::class.java -> R.transition.payment_processing_enter_full_screen
                    PresentCardFragment::class.java -> R.transition.payment_processing_enter
                    else -> R.transition.payment_default_enter
                }

            PresentCardFragment::class.java ->
                when (from) {
                    ConnectingToReaderFragment::class.java -> R.transition.payment_present_card_enter
                    PowerOnReaderFragment::class.java -> R.transition.payment_present_card_enter
                    ConnectReaderFragment::class.java -> R.transition.payment_present_card_enter_from_connect_reader
                    TippingFragment::class.java -> R.transition.payment_present_card_enter_from_tipping
                    InstallmentsFragment::class.java -> R.transition.payment_present_card_enter_full_screen
                    ProcessingFragment::class.java -> R.transition.payment_present_card_enter_from_processing
                    UpdatingReaderFragment::class.java -> R.transition.payment_present_card_enter_full_screen
                    else -> R.transition.payment_default_enter
                }

            TippingFragment::class.java ->
                when (from) {
                    ConnectingToReaderFragment::class.java -> R.transition.payment_tipping_enter
                    PowerOnReaderFragment::class.java -> R.transition.payment_tipping_enter
                    ConnectReaderFragment::class.java -> R.transition.payment_tipping_enter
                    UpdatingReaderFragment::class.java -> R.transition.payment_tipping_enter_full_screen
                    else -> R.transition.payment_default_enter
                }

            InstallmentsFragment::class.java ->
                when (from) {
                    ConnectingToReaderFragment::class.java -> R.transition.payment_installments_enter
                    PowerOnReaderFragment::class.java -> R.transition.payment_installments_enter
                    ConnectReaderFragment::class.java -> R.transition.payment_installments_enter
                    TippingFragment::class.java -> R.transition.payment_installments_enter
                    else -> R.transition.payment_default_enter
                }

            PinFragment::class.java ->
                when (from) {
                    ConnectReaderFragment::class.java -> R.transition.payment_pin_enter
                    PresentCardFragment::class.java -> R.transition.payment_pin_enter
                    ProcessingFragment::class.java -> R.transition.payment_pin_enter
                    else -> R.transition.payment_default_enter
                }

            SignatureFragment::class.java -> {
                when (from) {
                    ConnectReaderFragment::class.java -> R.transition.payment_signature_enter
                    ProcessingFragment::class.java -> R.transition.payment_signature_enter
                    else -> R.transition.payment_default_enter
                }
            }

            RemoveCardFragment::class.java ->
                when (from) {
                    ConnectReaderFragment::class.java -> R.transition.payment_remove_card_enter
                    ProcessingFragment::class.java -> R.transition.payment_remove_card_enter
                    SignatureFragment::class.java -> R.transition.payment_remove_card_enter
                    else -> R.transition.payment_default_enter
                }

            ConnectReaderFragment::class.java ->
                when (from) {
                    RationaleFragment::class.java -> R.transition.payment_connect_card_reader_enter
                    PowerOnReaderFragment::class.java -> R.transition.payment_connect_card_reader_enter
                    PresentCardFragment::class.java -> R.transition.payment_connect_card_reader_enter
                    else -> R.transition.payment_default_enter
                }

            PowerOnReaderFragment::class.java ->
                when (from) {
                    RationaleFragment::class.java -> R.transition.payment_power_on_enter
                    ConnectingToReaderFragment::class.java -> R.transition.payment_power_on_enter
                    ConnectReaderFragment::class.java -> R.transition.payment_power_on_enter_from_connect_reader
                    else -> R.transition.payment_default_enter
                }

            UpdatingReaderFragment::class.java -> R.transition.payment_updating_enter

            ConnectingToReaderFragment::class.java ->
                when (from) {
                    RationaleFragment::class.java -> R.transition.payment_reconnect_enter
                    PowerOnReaderFragment::class.java -> R.transition.payment_reconnect_enter
                    UpdatingReaderFragment::class.java -> R.transition.payment_reconnect_enter_full_screen
                    ConnectReaderFragment::class.java -> R.transition.payment_reconnect_enter_from_connect_reader
                    TippingFragment::class.java -> R.transition.payment_reconnect_enter_from_tipping
                    PresentCardFragment::class.java -> R.transition.payment_reconnect_enter_from_present_card
                    else -> R.transition.payment_default_enter
                }

            PaymentFailedFragment::class.java -> R.transition.payment_transaction_failed_enter

            RationaleFragment::class.java -> R.transition.payment_rationale_enter

            else -> R.transition.payment_default_enter
        }

        return TransitionInflater.from(this).inflateTransition(id)
    }

    /**
     * Default exit transition of fragment.
     */
    open fun onCreateExitTransition(from: Class<out PaymentFragment>, to: Class<out PaymentFragment>): Transition {
        // A move to the failure screen uses the error exit transition for any leaving screen,
        // before the per-source table below is consulted.
        if (to == PaymentFailedFragment::class.java) {
            return TransitionInflater.from(this).inflateTransition(R.transition.payment_exit_to_error)
        }

        // The resource is chosen by source class, then by target. For example, leaving
        // PowerOnReaderFragment for RationaleFragment gives payment_power_on_exit_full_screen, and
        // leaving it for an unlisted target gives the default exit. SignatureFragment,
        // PinFragment, InstallmentsFragment, UpdatingReaderFragment, ConnectReaderFragment and
        // RationaleFragment use a single exit transition for every target other than the failure
        // screen.
        val id = when (from) {
            SignatureFragment::class.java -> R.transition.payment_exit_to_remove_card

            ProcessingFragment::class.java ->
                when (to) {
                    RemoveCardFragment::class.java -> R.transition.payment_exit_to_remove_card
                    PresentCardFragment::class.java -> R.transition.payment_processing_exit
                    PinFragment::class.java -> R.transition.payment_processing_exit
                    SignatureFragment::class.java -> R.transition.payment_processing_exit_to_signature
                    else -> R.transition.payment_default_exit
                }

            PinFragment::class.java ->
                when (to) {
                    else -> R.transition.payment_pin_exit
                }

            PresentCardFragment::class.java ->
                when (to) {
                    ProcessingFragment::class.java -> R.transition.payment_present_card_exit
                    PinFragment::class.java -> R.transition.payment_present_card_exit
                    ConnectReaderFragment::class.java -> R.transition.payment_present_card_exit
                    ConnectingToReaderFragment::class.java -> R.transition.payment_present_card_exit_to_reconnect
                    else -> R.transition.payment_default_exit
                }

            InstallmentsFragment::class.java -> R.transition.payment_installments_exit

            TippingFragment::class.java ->
                when (to) {
                    PresentCardFragment::class.java -> R.transition.payment_tipping_exit
                    ConnectingToReaderFragment::class.java -> R.transition.payment_tipping_exit
                    RationaleFragment::class.java -> R.transition.payment_tipping_exit_full_screen
                    InstallmentsFragment::class.java -> R.transition.payment_tipping_exit_full_screen
                    else -> R.transition.payment_default_exit
                }

            UpdatingReaderFragment::class.java -> R.transition.payment_updating_exit

            ConnectReaderFragment::class.java -> R.transition.payment_connect_card_reader_exit

            PowerOnReaderFragment::class.java ->
                when (to) {
                    ConnectingToReaderFragment::class.java -> R.transition.payment_power_on_exit
                    PresentCardFragment::class.java -> R.transition.payment_power_on_exit
                    ConnectReaderFragment::class.java -> R.transition.payment_power_on_exit_to_connect_reader
                    RationaleFragment::class.java -> R.transition.payment_power_on_exit_full_screen
                    InstallmentsFragment::class.java -> R.transition.payment_power_on_exit_full_screen
                    UpdatingReaderFragment::class.java -> R.transition.payment_power_on_exit_full_screen
                    TippingFragment::class.java -> R.transition.payment_power_on_exit
                    else -> R.transition.payment_default_exit
                }

            ConnectingToReaderFragment::class.java ->
                when (to) {
                    PresentCardFragment::class.java -> R.transition.payment_reconnect_exit
                    InstallmentsFragment::class.java -> R.transition.payment_reconnect_exit_full_screen
                    UpdatingReaderFragment::class.java -> R.transition.payment_reconnect_exit_full_screen
                    RationaleFragment::class.java -> R.transition.payment_reconnect_exit_full_screen
                    PowerOnReaderFragment::class.java -> R.transition.payment_reconnect_exit
                    TippingFragment::class.java -> R.transition.payment_reconnect_exit
                    else -> R.transition.payment_default_exit
                }

            RationaleFragment::class.java -> R.transition.payment_rationale_exit

            else -> R.transition.payment_default_exit
        }

        return TransitionInflater.from(this).inflateTransition(id)
    }

    /**
     * @suppress
     */
    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // set the extras class loader before the parcelable extras are read
        intent?.setExtrasClassLoader(Transaction::class.java.classLoader)

        // Set before anything else, so leaving the flow without a later failure or completion
        // result, for example through the Finished prompt state, returns a Canceled result.
        prepareResult(CardPaymentResult.Canceled())

        super.onCreate(savedInstanceState)

        // theme can be overridden in derived activity
        setTheme(overrideTheme())

        // Portrait locking is decided by a boolean resource, so it can differ by device
        // configuration.
        if (resources.getBoolean(R.bool.payment_is_portrait_only)) {
            @SuppressLint("SourceLockedOrientationActivity")
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.payment_activity)

        // Both observers are bound to the activity lifecycle, so LiveData delivers states only
        // while the activity is at least started.
        viewModel.transactionState.observe(this, transactionStateObserver)
        viewModel.state.observe(this, promptStateObserver)
    }

    /**
     * Does nothing when no PinEntrance state has been seen.
     */
    private fun reportClickedCancelPaymentInPinEntrance() =
        clickedCancelPaymentEvent?.let { InternalDependencyHolder.getInstance().analyticsReporter.report(it) }

    /**
     * @suppress
     */
    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        viewModel.transactionState.removeObservers(this)
    }

    /**
     * @suppress
     */
    @CallSuper
    override fun onStart() {
        super.onStart()
        // Sent on every start, including a return after onStop; reading amount and reference here
        // throws IllegalArgumentException if the launch intent lacks them.
        viewModel.intent(
            PaymentViewModel.ViewIntent.Start(
                amount = amount,
                reference = reference,
                features = features,
            ),
        )
    }

    /**
     * @suppress
     */
    @CallSuper
    override fun onStop() {
        super.onStop()
        // Paired with the Start sent in onStart, so the view model receives a Stop each time the
        // activity stops being visible.
        viewModel.intent(PaymentViewModel.ViewIntent.Stop)
    }

    /**
     * These keys are shared between IntentBuilder, the activity's getters and the caller that
     * reads the result intent.
     */
    companion object {
        /**
         * Result extra holding the [CardPaymentResult] instance.
         */
        const val RESULT_EXTRA_PAYLOAD = "CardPaymentActivity::Result::Payload"

        /**
         * Result extra holding the extras of the request intent.
         */
        const val RESULT_EXTRA_REQUEST = "CardPaymentActivity::Result::Request"

        /**
         * Provide transaction amount
         */
        const val REQUEST_EXTRA_AMOUNT = "CardPaymentActivity::Request::Amount"

        /**
         * Provide transaction reference object
         */
        const val REQUEST_EXTRA_REFERENCE = "CardPaymentActivity::Request::Reference"

        /**
         * Feature flags to enable or disable certain payment process capabilities, e.g. tipping.
         */
        const val REQUEST_EXTRA_FEATURES = "CardPaymentActivity::Request::Features"

        /**
         * Let know if there is more payment methods than card reader
         */
        const val REQUEST_HAS_ALTERNATE_PAYMENT_METHODS = "CardPaymentActivity::Request::HasAlternatePaymentMethods"
    }
}
