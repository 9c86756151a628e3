/*
 * Shows the card reader, the payment amount and a gratuity prompt with a looping progress
 * animation while a tip is awaited, and raises an error panel with an overlay when the entered tip
 * is rejected. onCreate holds back the enter transition for up to one second, and the first state
 * callback releases it. The progress animation is stored in postponedAnimation and started when
 * the enter transition ends. Later state changes animate the panel swap with an inflated
 * transition on rootView, and stopAnimations tears the loop down when the view is destroyed or the
 * fragment detaches.
 */
package com.zalsavel.payments.android.ui.payment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.payments.android.models.payment.PaymentViewModel.State
import com.zalsavel.payments.android.models.payment.PaymentViewModel.ViewIntent
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrencyAsOttoAmount
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import java.util.concurrent.TimeUnit

internal class TippingFragment : PaymentFragment() {

    private lateinit var rootView: ViewGroup
    private lateinit var rootTippingRequest: View
    private lateinit var rootTippingError: View
    private lateinit var rootOverlay: View

    private lateinit var readerImage: ImageView
    private lateinit var readerBackground: ImageView
    private lateinit var readerPreviousBackground: ImageView

    private lateinit var viewAmount: OttoTotalAmountComponent

    private lateinit var tippingProgress: ImageView
    private lateinit var tippingTitle: TextView
    private lateinit var tippingDescription: TextView

    private lateinit var errorTitle: TextView
    private lateinit var errorMessage: TextView

    /**
     * Set by onWaitingForGratuity, run once and cleared by the enter transition's end listener,
     * and also cleared by stopAnimations so a destroyed view is never animated.
     */
    private var postponedAnimation: (() -> Unit)? = null
    /**
     * True from onCreate until the first state callback has called startPostponedEnterTransition;
     * after that, state changes use delayed transitions instead.
     */
    private var hasScheduledAnimation: Boolean = false

    override fun currentReaderBackground(): Int {
        return 3
    }

    /**
     * Recreated each time postponedAnimation runs; its end callback restarts it, which makes it
     * loop.
     */
    internal var progressAnimation: AnimatedVectorDrawableCompat? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (enterTransition as? Transition)?.addListener(object:TransitionListenerAdapter(){
            override fun onTransitionEnd(transition: Transition) {
                postponedAnimation?.invoke()
                postponedAnimation = null
            }
        })
        // Gives the first state time to fill the views before the transition plays; the fragment
        // library starts the transition anyway after the timeout.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        hasScheduledAnimation = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.payment_fragment_tipping, container, false)
    }

    override fun onDestroyView() {
        stopAnimations()
        super.onDestroyView()
    }

    /**
     * Callbacks are cleared before stop, because ending the animation fires onAnimationEnd, which
     * would otherwise post a restart. Clearing the image then detaches the drawable from the view.
     */
    private fun stopAnimations() {
        postponedAnimation = null
        progressAnimation?.clearAnimationCallbacks()
        progressAnimation?.stop()
        tippingProgress.setImageDrawable(null)
    }

    /**
     * Covers detaching without view destruction, so the loop also stops in that case.
     */
    override fun onDetaching() {
        super.onDetaching()
        stopAnimations()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view.findViewById(R.id.payment_tipping_root_view)
        rootTippingRequest = view.findViewById(R.id.payment_tipping_request_view)
        rootTippingError = view.findViewById(R.id.payment_tipping_error_view)
        rootOverlay = view.findViewById(R.id.payment_tipping_overlay)

        readerImage = view.findViewById(R.id.payment_tipping_reader_image)
        viewAmount = view.findViewById(R.id.payment_tipping_amount)
        tippingProgress = view.findViewById(R.id.payment_tipping_progress_animation)
        tippingTitle = view.findViewById(R.id.payment_tipping_title)
        tippingDescription = view.findViewById(R.id.payment_tipping_description)

        errorTitle = view.findViewById(R.id.payment_tipping_error_title)
        errorMessage = view.findViewById(R.id.payment_tipping_error_message)

        readerBackground = view.findViewById(R.id.payment_tipping_background)

        readerPreviousBackground = view.findViewById(R.id.payment_tipping_previous_reader_background)

        // When previousReaderBackground() returns 1, the reconnecting circle is used; any other
        // value gives the power-on circle.
        val readerBackgroundId = if (previousReaderBackground() == 1
        ) R.drawable.payment_circle_reconnecting else R.drawable.payment_circle_power_on

        readerPreviousBackground.setImageDrawable(VectorDrawableCompat.create(resources, readerBackgroundId, null))

        // Back sends a Cancel intent rather than popping the fragment directly.
        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewIntent(ViewIntent.Cancel)
        }
    }

    /**
     * GratuityRequestType.Total gets the "total" title and description, and every other mode falls
     * to the "extra" strings.
     */
    override fun onWaitingForGratuity(state: State.WaitingForGratuity) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        readerPreviousBackground.visibility = View.VISIBLE
        viewAmount.setOttoAmount(formatCurrencyAsOttoAmount(state.info.currency, state.info.amount))
        when (state.mode) {
            is GratuityRequestType.Total -> {
                tippingTitle.setText(R.string.payment_enter_amount_gratuity_style_total)
                tippingDescription.setText(R.string.payment_enter_amount_gratuity_description_style_total)
            }
            else -> {
                tippingTitle.setText(R.string.payment_enter_amount_gratuity_style_extra)
                tippingDescription.setText(R.string.payment_enter_amount_gratuity_description_style_extra)
            }
        }

        // Deferred so the looping animation starts only after the enter transition ends, not while
        // views are still sliding in.
        postponedAnimation = {
            progressAnimation = AnimatedVectorDrawableCompat.create(
                requireContext(),
                R.drawable.payment_tipping_animation
            )
            tippingProgress.setImageDrawable(progressAnimation)
            // Restart the progress animation whenever it ends so it keeps looping
            progressAnimation?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                // The restart is posted to the next animation frame instead of calling start from
                // inside the end callback.
                override fun onAnimationEnd(drawable: Drawable?) {
                    tippingProgress.postOnAnimation {
                        progressAnimation?.start()
                    }
                }
            })
            progressAnimation?.start()
        }
        // The first state releases the postponed enter transition. Later states animate hiding the
        // error panel. beginDelayedTransition must come before the visibility changes below so
        // that they are captured and animated.
        if (hasScheduledAnimation) {
            startPostponedEnterTransition()
            hasScheduledAnimation = false
        } else {
            val transition =
                TransitionInflater.from(requireContext()).inflateTransition(R.transition.payment_tipping_hide_error)
            TransitionManager.beginDelayedTransition(rootView, transition)
        }
        // INVISIBLE keeps the error panel and overlay in the layout so the transition can fade
        // them without shifting other views.
        rootTippingError.visibility = View.INVISIBLE
        rootOverlay.visibility = View.INVISIBLE
    }

    /**
     * Leaves postponedAnimation and the progress loop untouched, so the animation keeps running
     * behind the error overlay.
     */
    override fun onWrongGratuityValue(state: State.WrongGratuityValue) {
        errorTitle.setText(state.error.title)
        errorMessage.setText(state.error.description)
        if (hasScheduledAnimation) {
            startPostponedEnterTransition()
            hasScheduledAnimation = false
        } else {
            val transition =
                TransitionInflater.from(requireContext()).inflateTransition(R.transition.payment_tipping_show_error)
            TransitionManager.beginDelayedTransition(rootView, transition)
        }
        rootTippingError.visibility = View.VISIBLE
        rootOverlay.visibility = View.VISIBLE
    }

    /**
     * The companion is itself a () -> TippingFragment, so TippingFragment.Factory can be passed
     * wherever a fragment-creating function is expected; each call returns a new instance.
     */
    companion object Factory : () -> TippingFragment {
        override fun invoke(): TippingFragment {
            return TippingFragment()
        }
    }
}
