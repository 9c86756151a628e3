/*
 * Slide that chooses its edge by direction: inEdge for appearing views and outEdge for
 * disappearing ones. Each edge is written into slideEdge right before Slide builds the animator.
 * The XML integers 0 to 3 map to START, END, TOP and BOTTOM, with 3 as the default. Any other
 * value throws AssertionError while the transition is inflated.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.transition.Slide
import androidx.transition.TransitionValues
import com.zalsavel.payments.android.ui.R

/**
 * Works like [androidx.transition.Slide], but with an ability to change start/final edge gravity
 */
class SlideInOut : Slide {

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val ta = context!!.obtainStyledAttributes(attrs, R.styleable.SlideInOut)
        try {
            inEdge = toGravity(ta.getInteger(R.styleable.SlideInOut_inEdge, 3))
            outEdge = toGravity(ta.getInteger(R.styleable.SlideInOut_outEdge, 3))
        } finally {
            ta.recycle()
        }
    }

    /**
     * Both default to BOTTOM for the no-arg constructor. The XML constructor body runs after these
     * initializers, so its values replace them.
     */
    private var inEdge = Gravity.BOTTOM
    private var outEdge = Gravity.BOTTOM

    private fun toGravity(gravity: Int): Int {
        return when (gravity) {
            0 -> Gravity.START
            1 -> Gravity.END
            2 -> Gravity.TOP
            3 -> Gravity.BOTTOM
            else -> throw AssertionError("Unknown value $gravity")
        }
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // slideEdge is state shared on this transition object, so it is set on every call; appear
        // and disappear on the same instance then each use their own edge.
        slideEdge = inEdge
        return super.onAppear(sceneRoot, view, startValues, endValues)
    }

    override fun onDisappear(
        sceneRoot: ViewGroup,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        slideEdge = outEdge
        return super.onDisappear(sceneRoot, view, startValues, endValues)
    }
}
