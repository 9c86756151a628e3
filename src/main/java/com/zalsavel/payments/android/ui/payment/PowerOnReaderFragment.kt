/*
 * Renders the prompt to switch on an external card reader. It shows the reader image for the
 * state's model and color, plus an animated power-on arrow for that model. The enter transition is
 * postponed until the first ReaderIsSwitchedOff state, or for one second at most. The arrow
 * animation starts from the transition-end listener, or directly in onReaderIsSwitchedOff when the
 * transition has already ended. The back button sends a Cancel intent.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

class PowerOnReaderFragment : PaymentFragment() {
    companion object Factory : () -> PowerOnReaderFragment {
        override fun invoke(): PowerOnReaderFragment = PowerOnReaderFragment()
    }

    private lateinit var readerImage: ImageView
    private lateinit var readerBackground: View

    private lateinit var powerOnAnimationTop: ImageView
    private lateinit var powerOnAnimationSide: ImageView

    private var animation: AnimatedVectorDrawableCompat? = null
    /**
     * Set by the enter transition listener. It tells onReaderIsSwitchedOff whether to start the
     * animation itself or leave it to the listener.
     */
    private var enterTransitionEnded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (enterTransition as? Transition)?.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                enterTransitionEnded = true
                // Starts whichever arrow drawable onReaderIsSwitchedOff last stored, if any exists
                // yet.
                animation?.start()
            }
        })

        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.payment_fragment_power_on, container, false)
    }

    override fun onReaderIsSwitchedOff(state: PaymentViewModel.State.ReaderIsSwitchedOff) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)

        // Only the two external models have an arrow animation. DatecsTouchV1 throws
        // IllegalStateException, because that reader must not reach this screen.
        val animationResource = when(state.cardReaderInfo.model) {
            ReaderModel.DatecsV1 -> R.drawable.anim_datecs_v1_power_on_arrow
            ReaderModel.DatecsV2 -> R.drawable.anim_datecs_v2_power_on_arrow
            ReaderModel.DatecsTouchV1 -> throw IllegalStateException("Internal reader should not be navigated to power on flow")
        }

        // Stops the previous drawable before replacing it. The new one is started by the
        // transition listener, or here if the enter transition has already ended.
        animation?.stop()
        animation = AnimatedVectorDrawableCompat.create(requireContext(), animationResource).also {
            // The arrow is placed on the top view, and the side view is hidden.
            powerOnAnimationSide.visibility = View.INVISIBLE
            powerOnAnimationTop.visibility = View.VISIBLE
            powerOnAnimationTop.setImageDrawable(it)
        }
        if (enterTransitionEnded) animation?.start()

        // The first state releases the postponed enter transition.
        startPostponedEnterTransition()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readerImage = view.findViewById(R.id.payment_power_on_reader_image)
        readerBackground = view.findViewById(R.id.payment_power_on_reader_background)
        powerOnAnimationTop = view.findViewById(R.id.payment_power_on_animation_top)
        powerOnAnimationSide = view.findViewById(R.id.payment_power_on_animation_side)

        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }
    }

    override fun currentReaderBackground(): Int {
        return 2
    }

    private fun onNotReaderIsSwitchedOff() {
        animation?.clearAnimationCallbacks()
        animation?.stop()
    }
}
