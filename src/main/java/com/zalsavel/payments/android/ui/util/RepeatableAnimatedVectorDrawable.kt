/*
 * Loops an animated vector drawable on an ImageView behind the Animatable interface. start()
 * creates the drawable lazily, puts it on the view and, if it is not already running, registers an
 * AnimatableRestarter and starts it, so every end restarts it. stop() removes the callbacks and
 * stops it.
 */
package com.zalsavel.payments.android.ui.util

import android.graphics.drawable.Animatable
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

class RepeatableAnimatedVectorDrawable(private val view: ImageView, @DrawableRes private val id: Int) :
    Animatable {

    private var animation = lazy {
        AnimatedVectorDrawableCompat.create(view.context, id)
    }

    override fun isRunning(): Boolean {
        // The isInitialized check keeps this query from creating the drawable.
        return animation.takeIf { it.isInitialized() }?.value?.isRunning == true
    }

    override fun start() {

        view.setImageDrawable(animation.value)

        animation.value?.takeIf { !it.isRunning }?.let { animatedVectorDrawable ->
            animatedVectorDrawable.registerAnimationCallback(AnimatableRestarter(view, animatedVectorDrawable))
            animatedVectorDrawable.start()
        }
    }

    override fun stop() {
        animation.takeIf { it.isInitialized() }?.value?.let {
            it.clearAnimationCallbacks()
            it.stop()
        }
    }
}
