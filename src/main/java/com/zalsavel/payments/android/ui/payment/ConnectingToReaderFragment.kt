/*
 * Shows the reader connection screen during a payment, for the connecting, waiting and waking-up
 * reader states. onCreate postpones the enter transition and adds a listener that runs
 * postponedAnimation when the transition ends. onViewCreated finds the views and observes
 * transactionState. Each state handler binds the reader info, then either configures and starts
 * the enter transition (first state only) or animates the description swap, and queues the pulse
 * animation. Any other state, or view destruction, stops the looping pulse and drops queued work.
 */
package com.zalsavel.payments.android.ui.payment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.models.payment.PaymentViewModel.State.ConnectingToReader
import com.zalsavel.payments.android.models.payment.PaymentViewModel.State.WaitingForReader
import com.zalsavel.payments.android.models.payment.PaymentViewModel.State.WakingUpReader
import com.zalsavel.payments.android.models.payment.PaymentViewModel.ViewIntent
import com.zalsavel.payments.android.payment.CardEntryStatus
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

internal class ConnectingToReaderFragment : PaymentFragment() {

    /**
     * Set true in onCreate and cleared by the first state handler, so the enter transition is
     * configured and started only once; later states animate the description change instead.
     */
    private var isAnimationPostponed = false
    /**
     * Run by the enter transition's end listener. Every state handler sets it to start the pulse,
     * and cleanup nulls it so a late transition end does not restart the pulse.
     */
    private var postponedAnimation: (() -> Unit)? = null
    /**
     * Non-null while a pulse loop runs; startPulseAnimation returns early when it is set, so
     * repeated states never stack a second loop.
     */
    private var animation: AnimatedVectorDrawableCompat? = null

    /**
     * Any state other than the three reader states, such as the payment moving on, ends the pulse
     * and clears pending work.
     */
    private val stateObserver = Observer<PaymentViewModel.State> {
        when (it) {
            is PaymentViewModel.State.ConnectingToReader -> onConnectingToReader(it)
            is PaymentViewModel.State.WaitingForReader -> onWaitingForReader(it)
            is PaymentViewModel.State.WakingUpReader -> onWakingUpReader(it)
            else -> stopAnimationsAndCleanUp()
        }
    }

    /**
     * Because the companion implements () -> ConnectingToReaderFragment, the class name itself can
     * be passed wherever a factory function is expected.
     */
    companion object Factory : () -> ConnectingToReaderFragment {
        override fun invoke() = ConnectingToReaderFragment()
    }

    private lateinit var paymentRootView: ViewGroup
    private lateinit var readerImage: ImageView
    private lateinit var pulseAnimationImage: ImageView
    private lateinit var readerPreviousBackground: ImageView
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var connectingDescription: TextView
    private lateinit var wakingUpDescription: TextView
    private lateinit var presentCardAnimationHelper: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        paymentRootView = view.findViewById(R.id.payment_reconnect_root_view)
        readerImage = view.findViewById(R.id.payment_connecting_reader_image)
        pulseAnimationImage = view.findViewById(R.id.payment_pulse_animation)
        title = view.findViewById(R.id.payment_connecting_title)
        subtitle = view.findViewById(R.id.payment_connecting_sub_title)
        connectingDescription = view.findViewById(R.id.payment_connecting_description)
        wakingUpDescription = view.findViewById(R.id.payment_wake_up_description)
        readerPreviousBackground = view.findViewById(R.id.payment_connecting_previous_reader_background)
        presentCardAnimationHelper = view.findViewById(R.id.payment_connecting_enter_from_present_card_animation_helper)

        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewIntent(ViewIntent.Cancel)
        }
        // Observing with viewLifecycleOwner means states arrive only after the lateinit views
        // above are assigned, and stop once the view is destroyed.
        transactionState.observe(viewLifecycleOwner, stateObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.payment_fragment_restoring_connection, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no state calls startPostponedEnterTransition within one second, the framework starts
        // the transition anyway.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        (enterTransition as Transition?)?.addListener(object : TransitionListenerAdapter() {
            // Because the pulse is only queued in postponedAnimation, it starts after the enter
            // transition has finished rather than during it.
            override fun onTransitionEnd(transition: Transition) {
                postponedAnimation?.invoke()
            }
        })
        // Tells the first state handler to run the enter transition instead of a description
        // transition.
        isAnimationPostponed = true
    }

    /**
     * Callbacks are cleared before stop so onAnimationEnd cannot post a restart. Nulling animation
     * lets the next startPulseAnimation create a fresh drawable.
     */
    private fun stopAnimationsAndCleanUp() {
        animation?.clearAnimationCallbacks()
        animation?.stop()
        animation = null
        pulseAnimationImage.setImageDrawable(null)
        postponedAnimation = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopAnimationsAndCleanUp()
    }

    /**
     * The value this screen reports through the base class's currentReaderBackground hook.
     */
    override fun currentReaderBackground() = 1

    override fun onConnectingToReader(state: ConnectingToReader) {
        bindViewContent(state.cardReaderInfo)
        // Set before the transition starts so the end listener finds it.
        postponedAnimation = { startPulseAnimation() }
        if (isAnimationPostponed) {
            configureEnterTransition(state.info)
            startPostponedEnterTransition()
            isAnimationPostponed = false
        } else {
            // beginDelayedTransition must run before the visibility changes below so that they are
            // animated. endTransitions first finishes any swap still running on the root.
            val reconnectDescriptionTransition = TransitionInflater.from(requireContext())
                    .inflateTransition(R.transition.payment_reconnect_description_animation)
            TransitionManager.endTransitions(paymentRootView)
            TransitionManager.beginDelayedTransition(paymentRootView, reconnectDescriptionTransition)
        }
        connectingDescription.visibility = View.VISIBLE
        wakingUpDescription.visibility = View.INVISIBLE
    }

    /**
     * The image comes from the reader model and color. Replacing "" with " " puts a space around
     * every character, so "AB" becomes " A B ".
     */
    private fun bindViewContent(cardReaderInfo: SelectedReaderInfo) {
        with(cardReaderInfo) {
            readerImage.setImageResource(model.toReaderResources(color).image)
            title.visibility = View.VISIBLE
            subtitle.text = name
            // Space out the characters so the name is read letter by letter
            subtitle.contentDescription = name.replace("", " ")
        }
    }

    /**
     * Same flow as onConnectingToReader, except postponedAnimation is set after the transition
     * branch and startPostponedEnterTransition is called again at the end.
     */
    private fun onWaitingForReader(state: WaitingForReader) {
        bindViewContent(state.cardReaderInfo)
        if (isAnimationPostponed) {
            configureEnterTransition(state.info)
            startPostponedEnterTransition()
            isAnimationPostponed = false
        } else {
            val reconnectDescriptionTransition = TransitionInflater.from(requireContext())
                    .inflateTransition(R.transition.payment_reconnect_description_animation)
            TransitionManager.endTransitions(paymentRootView)
            TransitionManager.beginDelayedTransition(paymentRootView, reconnectDescriptionTransition)
        }
        connectingDescription.visibility = View.VISIBLE
        wakingUpDescription.visibility = View.INVISIBLE

        postponedAnimation = { startPulseAnimation() }
        startPostponedEnterTransition()
    }

    /**
     * Same flow as onWaitingForReader, but it shows the wake-up description and hides the
     * connecting one.
     */
    override fun onWakingUpReader(state: WakingUpReader) {
        bindViewContent(state.cardReaderInfo)
        if (isAnimationPostponed) {
            configureEnterTransition(state.info)
            startPostponedEnterTransition()
            isAnimationPostponed = false
        } else {
            val reconnectDescriptionTransition = TransitionInflater.from(requireContext())
                    .inflateTransition(R.transition.payment_reconnect_description_animation)
            TransitionManager.endTransitions(paymentRootView)
            TransitionManager.beginDelayedTransition(paymentRootView, reconnectDescriptionTransition)
        }
        connectingDescription.visibility = View.INVISIBLE
        wakingUpDescription.visibility = View.VISIBLE

        postponedAnimation = { startPulseAnimation() }
        startPostponedEnterTransition()
    }

    /**
     * Loops the pulse by starting it again after each end. The drawable is built from the context
     * on each fresh start.
     */
    private fun startPulseAnimation() {
        if (animation != null) return
        animation = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.payment_reconnect_pulse_animation)
        pulseAnimationImage.setImageDrawable(animation)
        animation?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {
                // Reading the field when the post runs means a loop nulled by
                // stopAnimationsAndCleanUp in between is not restarted.
                pulseAnimationImage.postOnAnimation { animation?.start() }
            }
        })
        animation?.start()
    }

    /**
     * Chooses a background for the screen shown before this one from previousReaderBackground().
     * Code 4 gives the additional-check circle for an SCA challenge, otherwise the present-card
     * circle. Code 3 gives the tipping circle whatever the card status. Any other code gives null.
     * For example, 3 with ScaChallenge still yields the tipping circle.
     */
    private fun configureEnterTransition(transactionInfo: TransactionInfo) {

        val previousReaderBackground = when (previousReaderBackground()) {
            4 -> {
                when (transactionInfo.cardEntryStatus) {
                    CardEntryStatus.ScaChallenge -> {
                        VectorDrawableCompat.create(resources, R.drawable.payment_circle_additional_check_card, null)
                    }
                    else -> {
                        VectorDrawableCompat.create(resources, R.drawable.payment_circle_present_card, null)
                    }
                }
            }
            3 -> {
                VectorDrawableCompat.create(resources, R.drawable.payment_circle_tipping, null)
            }
            else -> null
        }
        readerPreviousBackground.setImageDrawable(previousReaderBackground)
        // INVISIBLE rather than GONE keeps the view's layout space when no background is shown.
        readerPreviousBackground.visibility = if (previousReaderBackground != null) View.VISIBLE else View.INVISIBLE
        if (transactionInfo.cardEntryStatus != CardEntryStatus.ScaChallenge) {
            // Outside an SCA challenge the helper loses its id, so nothing that looks views up or
            // targets them by that id finds it any more.
            presentCardAnimationHelper.id = View.NO_ID
        }
    }
}
