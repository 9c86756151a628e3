package com.zalsavel.ui.components.callbacks

/** Told when a component's own animation has finished. */
interface ComponentAnimationListeners {
    fun onAnimationEnd()
}
