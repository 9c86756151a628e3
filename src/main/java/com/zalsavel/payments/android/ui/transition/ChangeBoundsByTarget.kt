/*
 * Makes a ChangeBounds transition measure its start and end bounds from other views, found by id,
 * rather than from the view being transitioned. The XML constructor reads the source and target
 * ids. The two capture methods put the other view's captured values into the transitioned view's
 * TransitionValues. createAnimator fills in missing end values the same way. When an id is NO_ID
 * or no matching view is found, the view's own bounds are captured as in plain ChangeBounds.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.ChangeBounds
import androidx.transition.TransitionValues
import com.zalsavel.payments.android.ui.R

/**
 * [ChangeBounds] that takes its start and end values from the views with the given
 * source and target ids, looked up through the parents of the transitioned view.
 */
class ChangeBoundsByTarget : ChangeBounds {
    /**
     * NO_ID here and in targetId means no other view: the transitioned view's own bounds are
     * captured for that end.
     */
    private var sourceId = View.NO_ID
    private var targetId = View.NO_ID

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val ta = context!!.obtainStyledAttributes(attrs, R.styleable.ChangeBoundsByTarget)
        try {
            sourceId = ta.getResourceId(
                R.styleable.ChangeBoundsByTarget_sourceId,
                View.NO_ID
            )
            targetId = ta.getResourceId(
                R.styleable.ChangeBoundsByTarget_targetId,
                View.NO_ID
            )
        } finally {
            ta.recycle()
        }
    }

    /**
     * Starts at sourceView's parent and searches each ViewGroup ancestor's whole subtree, so the
     * match closest in the hierarchy wins, and sourceView itself can match. Returns fresh values
     * wrapping the found view, or null when sourceView is null, has no ViewGroup parent or no
     * ancestor holds the id.
     */
    private fun createTransitionalValues(id: Int, sourceView: View?): TransitionValues? {
        var parent = sourceView?.parent as? ViewGroup
        while (parent != null) {
            val view: View? = parent.findViewById<View>(id)
            if (view != null) return TransitionValues(view)
            parent = parent.parent as? ViewGroup
        }
        return null
    }

    override fun captureEndValues(srcValues: TransitionValues) {
        if (targetId != View.NO_ID) {
            val values = createTransitionalValues(targetId, srcValues.view)
            if (values != null) {
                super.captureEndValues(values)
                // The other view's captured entries are copied into srcValues, which the framework
                // keeps, so srcValues.view stays the transitioned view while its values describe
                // the target's bounds.
                values.values.entries.forEach { entry ->
                    srcValues.values?.put(entry.key, entry.value)
                }
                return
            }
        }
        super.captureEndValues(srcValues)
    }

    override fun captureStartValues(srcValues: TransitionValues) {
        if (sourceId != View.NO_ID) {
            val values = createTransitionalValues(sourceId, srcValues.view)
            if (values != null) {
                super.captureStartValues(values)
                values.values.entries.forEach { entry ->
                    srcValues.values?.put(entry.key, entry.value)
                }
                return
            }
        }
        super.captureStartValues(srcValues)
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // With no end values (for example the view is absent from the end scene), end values are
        // captured from the view with targetId, found from the start view. Their view is then set
        // back to the start view so the original view is animated. If no such view is found, no
        // animation runs.
        val target = endValues ?: let {
            val values = createTransitionalValues(targetId, startValues?.view)
            val result = values?.also {
                super.captureEndValues(it)
                it.view = startValues?.view
            }
            result ?: return null
        }
        return super.createAnimator(sceneRoot, startValues, target)
    }
}
