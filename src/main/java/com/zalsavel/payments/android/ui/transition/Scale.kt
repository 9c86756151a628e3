/*
 * Animates a view's scaleX and scaleY from a start scale to an end scale, each applied equally to
 * both axes. Each scale is fixed through XML or a setter, or taken from the view's current scale
 * when left at -1, the NO_ID value as a float. createAnimator reads the captured pairs and builds
 * end values itself when the framework gives none. The private helper then sets the start scale at
 * once, runs both axes together and, when the animation ends, puts back the scale the view had
 * before.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues
import com.zalsavel.payments.android.ui.R

/**
 * Scaling transition. When applied, target view will be first scaled to start value,
 * then animated to end value, and after animation is finished, scale will be set
 * to initial value.
 */
class Scale : Transition {

    /**
     * -1f is the "not set" marker for both fields, so a real scale of -1 can't be requested.
     */
    private var startScale: Float = View.NO_ID.toFloat()
    private var endScale: Float = View.NO_ID.toFloat()

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val ta = context!!.obtainStyledAttributes(attrs, R.styleable.Scale)
        try {
            startScale =
                ta.getFloat(R.styleable.Scale_startScale, android.view.View.NO_ID.toFloat())
            endScale = ta.getFloat(R.styleable.Scale_endScale, android.view.View.NO_ID.toFloat())
        } finally {
            ta.recycle()
        }
    }

    /**
     * A set endScale of 1.2 stores 1.2 for both x and y. If it is unset, the view's scaleX and
     * scaleY at capture time are stored.
     */
    override fun captureEndValues(transitionValues: TransitionValues) {
        transitionValues.values.put(
            PROP_SCALE_X,
            if (endScale == android.view.View.NO_ID.toFloat()) transitionValues.view.scaleX else endScale
        )
        transitionValues.values.put(
            PROP_SCALE_Y,
            if (endScale == View.NO_ID.toFloat()) transitionValues.view.scaleY else endScale
        )
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        transitionValues.values.put(
            PROP_SCALE_X,
            if (startScale == View.NO_ID.toFloat()) transitionValues.view.scaleX else startScale
        )
        transitionValues.values.put(
            PROP_SCALE_Y,
            if (startScale == View.NO_ID.toFloat()) transitionValues.view.scaleY else startScale
        )
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Missing start values or a missing scale key yields no animation.
        startValues ?: return null

        val startScaleX = (startValues.values?.get(PROP_SCALE_X) as Float?) ?: return null
        val startScaleY = (startValues.values?.get(PROP_SCALE_Y) as Float?) ?: return null

        // Without framework end values, end values come from the start view, using endScale or
        // that view's current scale.
        val resolvedEndValues = endValues ?: TransitionValues(startValues.view).also {
            captureEndValues(it)
        }

        val endScaleX = (resolvedEndValues.values?.get(PROP_SCALE_X) as Float?) ?: return null
        val endScaleY = (resolvedEndValues.values?.get(PROP_SCALE_Y) as Float?) ?: return null

        return createAnimator(startValues.view, startScaleX, endScaleX, startScaleY, endScaleY)
    }

    fun setStartScale(startScale: Float) {
        this.startScale = startScale
    }

    fun setEndScale(endScale: Float) {
        this.endScale = endScale
    }

    private fun createAnimator(
        view: View,
        startScaleX: Float,
        endScaleX: Float,
        startScaleY: Float,
        endScaleY: Float
    ): Animator? {
        // If both axes already match, there is no animator and the view is left untouched.
        if (startScaleX == endScaleX && startScaleY == endScaleY) return null
        // The scale saved in the tags is the view's scale before the start scale is applied below,
        // so the end listeners restore the pre-transition scale.
        view.setTag(R.id.scale_transition_saved_scale_x, view.scaleX)
        view.setTag(R.id.scale_transition_saved_scale_y, view.scaleY)

        // Setting the start scale now makes the view show it before the animator begins running.
        view.scaleX = startScaleX
        view.scaleY = startScaleY

        val sx = ObjectAnimator.ofFloat(view, "scaleX", startScaleX, endScaleX)
        sx.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // onAnimationEnd also follows a cancel, so the view always returns to the saved
                // scale, or 1.0 without a tag. For a view at 1.0 animated from 0.5 to 1.5, it ends
                // at 1.0, not 1.5.
                view.scaleX = (view.getTag(R.id.scale_transition_saved_scale_x) as Float?) ?: 1.0f
            }
        })

        val sy = ObjectAnimator.ofFloat(view, "scaleY", startScaleY, endScaleY)
        sy.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                view.scaleY = (view.getTag(R.id.scale_transition_saved_scale_y) as Float?) ?: 1.0f
            }
        })

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(sx, sy)
        return animatorSet
    }

    private companion object {
        private const val PROP_SCALE_X = "zalsavel:transition:scale:x"
        private const val PROP_SCALE_Y = "zalsavel:transition:scale:y"
    }
}
