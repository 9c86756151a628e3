/*
 * Makes a ConstraintHelper act as a single accessibility node for the views it references. Before
 * layout it hides those views and all their descendants from accessibility services. When an
 * accessibility event is populated, it gathers their text into that one event. The text comes from
 * each referenced view and from its visible leaf descendants, using a content description where
 * one is set and otherwise the view's own event population.
 */
package com.zalsavel.payments.android.ui.custom

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent

import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * This helper provides support for TalkBack accessibility service.
 * Place this class on top of ConstraintLayout to have content provided to end user.
 */
class ConstraintLayoutAccessibilityHelper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintHelper(context, attrs) {

    /**
     * The helper itself is marked important and focusable so TalkBack can land on it in place of
     * the hidden views; on API 28 and later only screen-reader focus is set, while earlier
     * versions fall back to plain focusability.
     */
    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isScreenReaderFocusable = true
        } else {
            isFocusable = true
        }
    }

    /**
     * Marks the view, and recursively every descendant, as not important for accessibility,
     * regardless of visibility.
     */
    private fun disableAccessibilityForNestedViews(view: View) {
        view.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        when (view) {
            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    val childAt = view.getChildAt(i)
                    disableAccessibilityForNestedViews(childAt)
                }
            }
        }
    }

    /**
     * Walks children in order, depth first, and skips any child that is not VISIBLE along with its
     * whole subtree; nested ViewGroups only recurse and add no text of their own, so only leaf
     * views contribute.
     */
    private fun getNestedViewsAccessibilityEvent(view: View, event: AccessibilityEvent) {
        when (view) {
            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    val childAt = view.getChildAt(i)
                    if (childAt.visibility == View.VISIBLE) {
                        when (childAt) {
                            is ViewGroup -> {
                                getNestedViewsAccessibilityEvent(childAt, event)
                            }
                            else -> populateAccessibilityEvent(childAt, event)
                        }
                    }
                }
            }
        }
    }

    /**
     * A non-null content description wins, and only when it is null does the view fill the event
     * itself, so a labelled view never adds its inner text as well; a null view, such as an id the
     * container cannot resolve, adds nothing.
     */
    private fun populateAccessibilityEvent(view: View?, event: AccessibilityEvent) {
        view ?: return
        view.contentDescription?.let {
            event.text.add(it)
        } ?: view.onPopulateAccessibilityEvent(event)
    }

    override fun onPopulateAccessibilityEvent(event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(event)
        (parent as? ConstraintLayout)?.let { container ->
            event.text.clear()
            for (id in mIds) {
                // The text from the super call has already been cleared, so the event holds only
                // what this loop gathers; a zero id ends the loop, so any ids stored after it are
                // never read.
                if (id == 0) break
                val view = container.getViewById(id)
                populateAccessibilityEvent(view, event)
                // The referenced view itself is read even when hidden, but its descendants are
                // walked only when it is VISIBLE.
                if (view != null && view.visibility == View.VISIBLE) {
                    getNestedViewsAccessibilityEvent(view, event)
                }
            }
        }
    }

    override fun updatePreLayout(container: ConstraintLayout) {
        super.updatePreLayout(container)
        // Re-applies the referenced id string, when one is set, to mIds before they are read
        // below.
        mReferenceIds?.let(::setIds)
        for (id in mIds) {
            val view = container.getViewById(id)
            // The referenced view is hidden first and then each child subtree through the
            // recursive helper, so services reach this content only through the helper's own
            // event.
            view?.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            when (view) {
                is ViewGroup -> {
                    for (i in 0 until view.childCount) {
                        val childAt = view.getChildAt(i)
                        disableAccessibilityForNestedViews(childAt)
                    }
                }
            }
        }
    }
}
