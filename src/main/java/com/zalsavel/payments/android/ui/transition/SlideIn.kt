/*
 * Visibility transition that slides an appearing view vertically from an offset back to its
 * translationY. captureStartValues stores translationY next to the visibility data. onAppear
 * animates from that value plus delta back to that value. The helper saves the view's translationY
 * in a tag and restores it if the animation is cancelled. A delta of 0 disables the animation.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility
import com.zalsavel.payments.android.ui.R

/**
 * Vertical slide in transition. When applied, target view will be first moved for a delta value,
 * specified as 'deltaY' attribute, and then animated to its initial position. In case transition
 * is interrupted (cancelled), view position will be one prior to transition application.
 */
class SlideIn : Visibility {

    /**
     * In pixels, from getDimension when inflated; a positive value starts the view below its
     * resting position.
     */
    private var delta: Float = 0f

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val ta = context!!.obtainStyledAttributes(attrs, R.styleable.SlideIn)
        try {
            delta = ta.getDimension(R.styleable.SlideIn_deltaY, 0f)
        } finally {
            ta.recycle()
        }
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        transitionValues.values.put(
            PROP_TRANSLATION_Y,
            transitionValues.view.translationY
        )
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Start values are often absent for an appearing view, so translationY then defaults to 0.
        // With delta 48 and no start values, the view animates from 48 to 0.
        val translationY = (startValues?.values?.get(PROP_TRANSLATION_Y) as Float?) ?: 0f
        if (delta != 0f && view != null) {
            return createAnimator(view, translationY + delta, translationY)
        }
        return null
    }

    fun setDelta(delta: Float) {
        this.delta = delta
    }

    private fun createAnimator(view: View, startValue: Float, endValue: Float): Animator {
        // Saved before the start offset is applied, so a cancel puts the view back where it was,
        // not at the offset.
        view.setTag(R.id.slide_transition_in_saved_transition_y, view.translationY)
        view.translationY = startValue
        val result = ObjectAnimator.ofFloat(view, "translationY", startValue, endValue)
        result.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator?) {
                view.translationY =
                    view.getTag(R.id.slide_transition_in_saved_transition_y) as Float
            }
        })
        return result
    }

    private companion object {
        private const val PROP_TRANSLATION_Y = "zalsavel:transition:translation:value"
    }
}
