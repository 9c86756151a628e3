/*
 * Builds a FragmentTransaction from origin to destination with shared elements and an optional
 * standard animation. A TransitionController origin is told the destination class right away and
 * contributes its sharedElementTags. A TransitionController destination is told the origin class
 * only when the transaction commits.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.Context
import android.view.View

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

internal inline fun FragmentManager.beginSharedElementTransaction(
    context: Context,
    origin: Fragment?,
    destination: Fragment,
    onGetTransition: (oldFragment: Class<out Fragment>, newFragment: Class<out Fragment>) -> Int
): FragmentTransaction = beginTransaction().apply {
    if (origin != null) {
        if (origin is TransitionController) {
            origin.onSetupExitTransition(destination::class.java)
            for (transitionName in origin.sharedElementTags) {
                // A new View carrying the same transition name stands in for each shared element.
                addSharedElement(View(context).also {
                    ViewCompat.setTransitionName(
                        it,
                        transitionName
                    )
                }, transitionName)
            }
        }
        if (destination is TransitionController) {
            runOnCommit {
                destination.onSetupEnterTransition(origin::class.java)
            }
        }
        // A result of 0 means no standard transition is set.
        val transition = onGetTransition(origin::class.java, destination::class.java)
        if (transition != 0) {
            setTransition(transition)
        }
    } else {
        // Without an origin, the close animation is used and no controller callbacks run.
        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
    }
    destination.apply {
        // Overlap is turned off on the destination in both branches, before reordering is enabled.
        allowEnterTransitionOverlap = false
        allowReturnTransitionOverlap = false
    }
}.apply {
    setReorderingAllowed(true)
}
