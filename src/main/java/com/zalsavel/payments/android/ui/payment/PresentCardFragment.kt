/*
 * Shows the card-presentation step of a payment: the amount, installments, a prompt, the reader
 * image, animated circles and an optional list of payment apps. onCreate postpones the enter
 * transition and sets isAnimationScheduled. While that flag is set, the state handlers store their
 * animation work in scheduledCardAnimation and release the transition. The enter transition's end
 * listener then clears the flag and runs the stored work; otherwise the handlers start animations
 * at once. Animations are driven by ConstraintSet re-anchoring plus
 * TransitionManager.beginDelayedTransition, and stopAnimations tears down the running drawables
 * and any pending lambda.
 */
package com.zalsavel.payments.android.ui.payment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.zalsavel.android.commons.accessibility.announceText
import com.zalsavel.android.commons.accessibility.getAccessibilityManager
import com.zalsavel.android.commons.accessibility.requestAccessibilityFocus
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.BatteryStatus
import com.zalsavel.payments.android.payment.CardEntryStatus
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.AnimatableRestarter
import com.zalsavel.payments.android.ui.util.formatCurrencyAsOttoAmount
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent

import java.util.concurrent.TimeUnit

/**
 * All view fields are lateinit and bound in onViewCreated, so the state handlers and
 * stopAnimations depend on being called after the view exists.
 */
internal class PresentCardFragment : PaymentFragment() {

    private lateinit var readerImage: ImageView
    private lateinit var frontAnimationView: ImageView
    private lateinit var backgroundAnimationView: ImageView
    private lateinit var paymentRoot: ConstraintLayout
    /**
     * A new drawable is built on each showCardReadingProgress call; it stays null until then,
     * which is why every stop on it is a safe call.
     */
    private var progressDrawable: CircularProgressDrawable? = null
    private lateinit var installmentsOptionView: TextView
    private lateinit var cardPresentType: TextView
    private lateinit var groupdConaclessProviders: View
    private lateinit var batteryIcon: ImageView
    private lateinit var viewAmount: OttoTotalAmountComponent
    private lateinit var accessibilityGroup: View
    private lateinit var readerBackground: ImageView
    private lateinit var readerPreviousBackground: ImageView
    private lateinit var readerDeprecationBanner: View
    private lateinit var footerContentDescriptionView: View

    private lateinit var appListDialog: View
    private lateinit var appListOverlay: View
    private lateinit var appListAdapter: AppTypesAdapter
    /**
     * Keep the drawables that are currently running so later states and stopAnimations can clear
     * their callbacks and stop them; AnimatedVectorDrawableCompat.create may return null, hence
     * the nullable types.
     */
    private var frontAnimation: AnimatedVectorDrawableCompat? = null
    private var backgroundAnimation: AnimatedVectorDrawableCompat? = null
    /**
     * True from onCreate until the enter transition ends; it decides whether state handlers defer
     * their animations into scheduledCardAnimation or run them immediately.
     */
    private var isAnimationScheduled = false
    // Runs once the postponed enter transition has finished
    private var scheduledCardAnimation: (() -> Unit)? = null

    /**
     * The companion implements the function type, so the companion itself can be passed wherever a
     * () -> PresentCardFragment is expected; each invoke returns a new instance.
     */
    companion object Factory : () -> PresentCardFragment {
        override fun invoke(): PresentCardFragment {
            return PresentCardFragment()
        }
    }

    /**
     * Value this screen reports as its reader background; the when in onViewCreated has no branch
     * for 4.
     */
    override fun currentReaderBackground() = 4

    /**
     * Resolves the URL string through translations using the account locale and opens it with
     * ACTION_VIEW; if no installed app handles it, the error is only logged and the screen stays
     * as it is.
     */
    private fun onReaderDeprecationBannerClick() {
        val url = InternalDependencyHolder.instance.translations
            .translate(
                Translations.LocaleSource.Account,
                R.string.url_reader_deprecated
            )

        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.presentCardFragment.e("Error, no activity found to handle $url", e)
        }
    }

    /**
     * Card entry status is checked before reader capabilities, so ScaChallenge or PresentChip
     * overrides the capability-based message. Example: a reader with contactless and magstripe
     * while the status is PresentChip shows the insert-card text. The else branch covers readers
     * without contactless.
     */
    private fun setCardRequestMessage(readerInfo: SelectedReaderInfo, transactionInfo: TransactionInfo) {
        val isContactlessCardReaderConnected = readerInfo.capabilities.hasContactless
        val isMagstripeConnected = readerInfo.capabilities.hasMagstripe
        val messageResId: Int = when {
            transactionInfo.cardEntryStatus == CardEntryStatus.ScaChallenge -> {
                R.string.payment_declined_sca_subtitle
            }
            transactionInfo.cardEntryStatus == CardEntryStatus.PresentChip -> {
                R.string.payment_reader_display_insert_card
            }
            isContactlessCardReaderConnected && isMagstripeConnected -> {
                R.string.payment_tap_or_insert_or_swipe_card
            }
            isContactlessCardReaderConnected && !isMagstripeConnected -> {
                R.string.payment_tap_card
            }
            else -> {
                R.string.payment_reader_display_insert_card
            }
        }
        cardPresentType.setText(messageResId)
        // The same string goes into contentDescription so screen readers read the prompt, and
        // focus then moves to the accessibility group so the new prompt is spoken after each
        // update.
        cardPresentType.contentDescription = getString(messageResId)
        // Text appearance is reset on every call, so the error style used for ScaChallenge does
        // not remain once the status changes.
        TextViewCompat.setTextAppearance(
            cardPresentType,
            if (transactionInfo.cardEntryStatus == CardEntryStatus.ScaChallenge)
                R.style.TextAppearance_Otto_LargeBoldError else R.style.TextAppearance_Otto_LargeBold
        )
        accessibilityGroup.requestAccessibilityFocus()
    }

    /**
     * formatInstallments returns a string resource id or null; null hides the row with GONE so it
     * takes no layout space.
     */
    private fun setInstallments(info: TransactionInfo) {
        val stringResId = formatInstallments(info)
        if (stringResId != null) {
            installmentsOptionView.setText(stringResId)
            installmentsOptionView.visibility = View.VISIBLE
        } else {
            installmentsOptionView.visibility = View.GONE
        }
    }

    private fun showBatteryIconIfNeeded(info: SelectedReaderInfo) {
        val batteryStatus = info.batteryStatus
        if (batteryStatus == BatteryStatus.LowLevel) {
            // Alpha is set to 0 before making the icon visible so it does not flash at full
            // opacity before the fade starts.
            batteryIcon.alpha = 0F
            batteryIcon.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(batteryIcon, "alpha", 0F, 1F).apply {
                duration = resources.getInteger(R.integer.payment_enter_animation_duration).toLong()
                addListener(object : AnimatorListenerAdapter() {
                    // onAnimationEnd also runs when the animator is cancelled, so this leaves the
                    // icon fully opaque in either case.
                    override fun onAnimationEnd(animation: Animator) {
                        batteryIcon.alpha = 1F
                    }
                })
            }.start()
        } else {
            // Any status other than LowLevel hides the icon.
            batteryIcon.visibility = View.GONE
        }
    }

    private fun showCardReadingProgress() {
        // Built before the transition so that the transition's end callback can install it in
        // frontAnimationView.
        progressDrawable = CircularProgressDrawable(requireContext()).apply {
            strokeWidth = resources.getDimension(R.dimen.card_reading_progress_stroke)
            setColorSchemeColors(
                ResourcesCompat.getColor(
                    resources, R.color.actionPrimaryBackgroundDefault, null
                )
            )
        }

        // Callbacks are cleared before stopping, so the registered AnimatableRestarter receives no
        // further events from the pulse behind the reader.
        backgroundAnimation?.run {
            clearAnimationCallbacks()
            stop()
        }
        backgroundAnimationView.setImageDrawable(null)

        // Anchors the reader image between the inner-area top and bottom guides; applyTo only
        // requests layout, so beginDelayedTransition below still captures the old bounds and
        // animates readerImage into the new ones.
        ConstraintSet().apply {
            clone(paymentRoot)
            connect(
                R.id.payment_present_card_reader_image,
                ConstraintSet.TOP,
                R.id.payment_image_inner_area_top,
                ConstraintSet.BOTTOM,
                0
            )
            connect(
                R.id.payment_present_card_reader_image,
                ConstraintSet.BOTTOM,
                R.id.payment_image_inner_area_bottom,
                ConstraintSet.TOP,
                0
            )
        }.applyTo(paymentRoot)

        TransitionSet().run {
            addTransition(ChangeBounds().apply { addTarget(readerImage) })
            duration = resources.getInteger(R.integer.payment_enter_animation_duration).toLong()

            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    // The callback can fire after the user has left the screen; returning below
                    // RESUMED avoids requireContext throwing once detached and avoids starting
                    // animations on a view being torn down.
                    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        return
                    }
                    val second = AnimatedVectorDrawableCompat.create(
                        requireContext(),
                        R.drawable.payment_circle_card_presented_animation
                    )

                    // The card-presented circle replaces the background circle; stopAnimations
                    // does not touch readerBackground, so this keeps running after the fade.
                    readerBackground.setImageDrawable(second)

                    // Fades the card animation out; at the end stopAnimations clears both
                    // animation views and callbacks, then alpha is restored to 1 and the spinner
                    // is placed where the card animation was.
                    ObjectAnimator.ofFloat(frontAnimationView, "alpha", 1F, 0F).apply {
                        duration = resources.getInteger(R.integer.payment_enter_animation_duration).toLong()
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                stopAnimations()

                                frontAnimationView.alpha = 1F
                                frontAnimationView.setImageDrawable(progressDrawable)
                                progressDrawable?.start()
                            }
                        })
                    }.start()

                    second?.start()
                }
            })
        }.run {
            TransitionManager.beginDelayedTransition(paymentRoot, this)
        }
    }

    /**
     * White and Unknown readers share the white variant. If create returns null, the view is left
     * empty and the run blocks are skipped.
     */
    private fun showContactlessAimation(readerInfo: SelectedReaderInfo) {
        val labelResId = when (readerInfo.color) {
            ReaderColor.White, ReaderColor.Unknown -> R.drawable.payment_contactless_card_white_animation
            ReaderColor.Black -> R.drawable.payment_contactless_card_black_animation
            ReaderColor.Ocean -> R.drawable.payment_contactless_card_ocean_animation
        }
        frontAnimation = AnimatedVectorDrawableCompat.create(requireContext(), labelResId)
        frontAnimationView.setImageDrawable(frontAnimation)

        frontAnimation?.run {
            start()
            // The front animation is started before its restarter is registered, while the pulse
            // below registers first and then starts.
            registerAnimationCallback(
                AnimatableRestarter(view = frontAnimationView, animation = this)
            )
        }

        backgroundAnimation = AnimatedVectorDrawableCompat.create(
            requireContext(),
            R.drawable.payment_contactless_pulse_animation
        )
        backgroundAnimationView.setImageDrawable(backgroundAnimation)

        backgroundAnimation?.run {
            registerAnimationCallback(
                AnimatableRestarter(view = backgroundAnimationView, animation = this)
            )
            start()
        }
    }

    /**
     * Moves the reader image up, with its bottom on the outer-area center guide and its top on the
     * above-top guide, stops the contactless animations, and starts the chip card animation only
     * after the move. labelResId is captured by the transition listener.
     */
    private fun showInsertCardAnimation(readerInfo: SelectedReaderInfo) {
        val labelResId = when (readerInfo.color) {
            ReaderColor.White, ReaderColor.Unknown -> R.drawable.payment_chip_card_white_animation
            ReaderColor.Black -> R.drawable.payment_chip_card_black_animation
            ReaderColor.Ocean -> R.drawable.payment_chip_card_ocean_animation
        }

        ConstraintSet().apply {
            clone(paymentRoot)
            connect(
                R.id.payment_present_card_reader_image,
                ConstraintSet.BOTTOM,
                R.id.payment_image_outer_area_center,
                ConstraintSet.TOP,
                0
            )
            connect(
                R.id.payment_present_card_reader_image,
                ConstraintSet.TOP,
                R.id.payment_image_outer_area_above_top,
                ConstraintSet.BOTTOM,
                0
            )
        }.applyTo(paymentRoot)

        // Both animations are stopped before the transition so they do not keep playing while the
        // reader moves; callbacks are cleared first so nothing restarts them.
        backgroundAnimation?.run {
            clearAnimationCallbacks()
            stop()
        }

        frontAnimation?.run {
            clearAnimationCallbacks()
            stop()
        }

        TransitionSet().run {
            addTransition(ChangeBounds())
            duration = resources.getInteger(R.integer.payment_enter_animation_duration).toLong()
            addTarget(readerImage)

            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    // Same RESUMED guard as in showCardReadingProgress, for a transition that ends
                    // after the user has left.
                    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        return
                    }
                    // Reassigning backgroundAnimation lets a later stopAnimations stop this chip
                    // animation; frontAnimation still refers to the stopped contactless drawable.
                    backgroundAnimation = AnimatedVectorDrawableCompat.create(requireContext(), labelResId)
                    backgroundAnimationView.setImageDrawable(backgroundAnimation)
                    backgroundAnimation?.let {
                        it.registerAnimationCallback(AnimatableRestarter(backgroundAnimationView, it))
                        it.start()
                    }
                }
            })
        }.run {
            TransitionManager.beginDelayedTransition(paymentRoot, this)
        }
    }

    /**
     * Callbacks are cleared before stop so no restarter fires, then both animation views are
     * emptied and any pending deferred animation is dropped. readerBackground and batteryIcon are
     * left as they are.
     */
    private fun stopAnimations() {
        frontAnimation?.clearAnimationCallbacks()
        backgroundAnimation?.clearAnimationCallbacks()
        frontAnimation?.stop()
        backgroundAnimation?.stop()
        progressDrawable?.stop()
        backgroundAnimationView.setImageDrawable(null)
        frontAnimationView.setImageDrawable(null)
        scheduledCardAnimation = null
    }

    override fun onPresentCard(state: PaymentViewModel.State.PresentCard) {
        // Hides the banner and the app list in case an earlier PaymentAppsList state showed it.
        readerDeprecationBanner.visibility = View.GONE
        appListOverlay.visibility = View.GONE
        appListDialog.visibility = View.GONE

        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        readerPreviousBackground.visibility = View.VISIBLE

        viewAmount.setOttoAmount(formatCurrencyAsOttoAmount(state.info.currency, state.info.amount))
        setInstallments(state.info)
        setCardRequestMessage(state.cardReaderInfo, state.info)
        // Example: a contactless reader with status PresentChip gives false, so the providers
        // group becomes INVISIBLE (it keeps its space) and the insert-card animation runs.
        val hasContactlessPayment = state.cardReaderInfo.capabilities.hasContactless &&
                state.info.cardEntryStatus != CardEntryStatus.ScaChallenge &&
                state.info.cardEntryStatus != CardEntryStatus.PresentChip
        groupdConaclessProviders.visibility = if (hasContactlessPayment) View.VISIBLE else View.INVISIBLE

        readerBackground.setImageDrawable(
            VectorDrawableCompat.create(
                resources,
                if (state.info.cardEntryStatus == CardEntryStatus.ScaChallenge) {
                    R.drawable.payment_circle_additional_check_card
                } else {
                    R.drawable.payment_circle_present_card
                },
                null
            )
        )
        // Stops a spinner left by an earlier CardPresented state.
        progressDrawable?.stop()
        // The lambda captures this state; if several states arrive before the transition ends,
        // each overwrites it, so only the latest one animates. startPostponedEnterTransition
        // releases the postponement without waiting for the one-second timeout.
        if (isAnimationScheduled) {
            scheduledCardAnimation = {
                showBatteryIconIfNeeded(state.cardReaderInfo)
                if (hasContactlessPayment) {
                    showContactlessAimation(state.cardReaderInfo)
                } else {
                    showInsertCardAnimation(state.cardReaderInfo)
                }
            }
            startPostponedEnterTransition()
        } else {
            showBatteryIconIfNeeded(state.cardReaderInfo)
            if (hasContactlessPayment) {
                // The contactless path clears whatever ran before, whereas showInsertCardAnimation
                // stops the old animations itself.
                stopAnimations()
                showContactlessAimation(state.cardReaderInfo)
            } else {
                showInsertCardAnimation(state.cardReaderInfo)
            }
        }
    }

    override fun onCardPresented(state: PaymentViewModel.State.CardPresented) {
        appListOverlay.visibility = View.GONE
        appListDialog.visibility = View.GONE

        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        readerPreviousBackground.visibility = View.VISIBLE

        viewAmount.setOttoAmount(formatCurrencyAsOttoAmount(state.info.currency, state.info.amount))
        setInstallments(state.info)

        setCardRequestMessage(state.cardReaderInfo, state.info)
        groupdConaclessProviders.visibility = View.INVISIBLE

        // In the deferred path the background circle stays empty until showCardReadingProgress
        // sets the presented circle when its transition ends.
        if (isAnimationScheduled) {
            readerBackground.setImageDrawable(null)
            scheduledCardAnimation = {
                showBatteryIconIfNeeded(state.cardReaderInfo)
                showCardReadingProgress()
            }
            startPostponedEnterTransition()
        } else {
            // The immediate path drops any pending lambda, and the previous-background circle is
            // set to the one that onPresentCard displayed, so it stays under the new circle.
            scheduledCardAnimation = null
            readerPreviousBackground.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    if (state.info.cardEntryStatus == CardEntryStatus.ScaChallenge) {
                        R.drawable.payment_circle_additional_check_card
                    } else {
                        R.drawable.payment_circle_present_card
                    },
                    null
                )
            )
            showCardReadingProgress()
            showBatteryIconIfNeeded(state.cardReaderInfo)
        }
    }

    override fun onDetaching() {
        super.onDetaching()
        // Both teardown hooks call stopAnimations; a second call only repeats stops and null
        // assignments.
        stopAnimations()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopAnimations()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Announces the screen title to accessibility services as soon as the view exists.
        requireContext().getAccessibilityManager().announceText(
            getString(R.string.payment_flow_screen_title)
        )

        paymentRoot = view.findViewById(R.id.payment_present_card_root_view)
        readerImage = view.findViewById(R.id.payment_present_card_reader_image)
        viewAmount = view.findViewById(R.id.payment_amount)
        frontAnimationView = view.findViewById(R.id.payment_front_animation)
        backgroundAnimationView = view.findViewById(R.id.payment_background_animation)
        installmentsOptionView = view.findViewById(R.id.payment_installment_option)
        cardPresentType = view.findViewById(R.id.payment_card_present_type_status)
        groupdConaclessProviders = view.findViewById(R.id.payment_group_contacless_payment_providers)
        batteryIcon = view.findViewById(R.id.payment_reader_battery_status)
        accessibilityGroup = view.findViewById(R.id.accessibility_group)
        readerBackground = view.findViewById(R.id.payment_present_card_background)
        readerPreviousBackground = view.findViewById(R.id.payment_reader_previous_background)
        readerDeprecationBanner = view.findViewById(R.id.deprecationBanner)

        readerDeprecationBanner.visibility = View.GONE
        readerDeprecationBanner.setOnClickListener { onReaderDeprecationBannerClick() }

        footerContentDescriptionView = view.findViewById(R.id.payment_footer_content_description_view)
        // Continue from the background circle of the previous payment screen
        readerPreviousBackground.setImageDrawable(
            VectorDrawableCompat.create(
                resources,
                when (previousReaderBackground()) {
                    1 -> R.drawable.payment_circle_reconnecting
                    2 -> R.drawable.payment_circle_power_on
                    3 -> R.drawable.payment_circle_tipping
                    5 -> R.drawable.payment_circle_processing
                    else -> R.drawable.payment_circle_reconnecting
                }, null
            )
        )

        // Back sends a Cancel intent to the view model instead of navigating directly.
        view.findViewById<View>(R.id.back_button)
            .setOnClickListener { viewIntent(PaymentViewModel.ViewIntent.Cancel) }

        appListDialog = view.findViewById(R.id.apps_list_dialog)
        appListOverlay = view.findViewById(R.id.apps_list_dialog_overlay)

        // The adapter is created once per view and starts empty; rows are filled by
        // onPaymentAppsList.
        appListAdapter = AppTypesAdapter(layoutInflater)
        view.findViewById<RecyclerView>(R.id.card_types_list).run {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = appListAdapter
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (enterTransition as? Transition)?.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                isAnimationScheduled = false
                scheduledCardAnimation?.invoke()
            }
        })

        isAnimationScheduled = true
        // If no handler calls startPostponedEnterTransition, the fragment starts the transition by
        // itself after one second.
        postponeEnterTransition(1L, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.payment_fragment_present_card, container, false)
    }

    /**
     * Clears the front animation view and stops the spinner, keeps the amount and prompt current,
     * then shows the overlay and dialog with the given app names; the background animation keeps
     * running.
     */
    override fun onPaymentAppsList(state: PaymentViewModel.State.PaymentAppsList) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        readerPreviousBackground.visibility = View.VISIBLE

        frontAnimationView.setImageDrawable(null)
        progressDrawable?.stop()

        viewAmount.setOttoAmount(formatCurrencyAsOttoAmount(state.info.currency, state.info.amount))
        setInstallments(state.info)

        setCardRequestMessage(state.cardReaderInfo, state.info)

        appListOverlay.visibility = View.VISIBLE
        appListDialog.visibility = View.VISIBLE

        appListAdapter.update(state.apps)
    }

    /**
     * Inner class so row clicks can reach viewIntent. adapterPosition is read at click time, so
     * the index sent with SelectApp matches the row's current position in the list.
     */
    inner class AppTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView

        fun bind(name: String) {
            textView.text = name
        }

        init {
            textView = itemView.findViewById(R.id.app_name)
            itemView.setOnClickListener { viewIntent(PaymentViewModel.ViewIntent.SelectApp(adapterPosition)) }
        }
    }

    /**
     * update replaces the whole list and notifyDataSetChanged rebinds every row; an empty list
     * shows no rows.
     */
    inner class AppTypesAdapter(private val layoutInflater: LayoutInflater) :
        RecyclerView.Adapter<AppTypeViewHolder>() {

        /**
         * Starts empty, so getItemCount returns 0 before the first update.
         */
        private var apps: List<String> = emptyList()

        fun update(apps: List<String>) {
            this.apps = apps
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return apps.size
        }

        override fun onBindViewHolder(holder: AppTypeViewHolder, position: Int) {
            holder.bind(apps[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppTypeViewHolder {
            return AppTypeViewHolder(
                layoutInflater.inflate(R.layout.payment_item_app, parent, false)
            )
        }
    }
}
