/*
 * Restarts the given animatable whenever a drawable animation ends, so it loops.
 */
package com.zalsavel.payments.android.ui.util

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

class AnimatableRestarter(private val view: View, private val animation: Animatable) : Animatable2Compat.AnimationCallback() {

    override fun onAnimationEnd(drawable: Drawable?) {
        // The restart is deferred to the view's next animation frame.
        view.postOnAnimation {
            animation.start()
        }
    }

}
