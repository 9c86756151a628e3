package com.zalsavel.ui.extentions

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityManager

/** True while a screen reader (touch exploration) is running. */
@JvmName("isScreenReaderOnContext")
fun Context.isScreenReaderOn(): Boolean =
    (getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.let { it.isEnabled && it.isTouchExplorationEnabled } ?: false

@get:JvmName("getIsScreenReaderOn")
val Context.isScreenReaderOn: Boolean get() = isScreenReaderOn()

fun isScreenReaderOn(context: Context): Boolean = context.isScreenReaderOn()

/** Grows the view's minimum size to the 48dp touch target that accessibility guidelines ask for. */
fun View.setAccessibleTouchTarget() {
    val min = (MIN_TOUCH_TARGET_DP * resources.displayMetrics.density).toInt()
    minimumWidth = maxOf(minimumWidth, min)
    minimumHeight = maxOf(minimumHeight, min)
}

fun View.setVisibilityVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

private const val MIN_TOUCH_TARGET_DP = 48
