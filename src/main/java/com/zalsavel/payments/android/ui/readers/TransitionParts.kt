package com.zalsavel.payments.android.ui.readers

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

/**
 * A pairing screen taking part in shared element transitions: the tags of its shared views, and
 * hooks to set up its transitions when it is entered from or left for another screen.
 */
interface TransitionController {
    val sharedElementTags: Set<String>

    fun onSetupEnterTransition(origin: Class<out Fragment>) = Unit

    fun onSetupExitTransition(destination: Class<out Fragment>) = Unit
}

/** Lets the header collapse with the list only while the list has more to scroll. */
internal class ScrollBehavior(private val list: RecyclerView) : AppBarLayout.Behavior() {
    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean = (list.canScrollVertically(1) || list.canScrollVertically(-1)) &&
        super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
}
