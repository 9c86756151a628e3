/*
 * Gives the shared select control a checkbox look: a selector drawable for the background and an
 * animated indicator that the base class starts when the control becomes checked.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.torlatro.android.sdk.core.R

open class CheckboxComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SelectControlComponent(context, attrs, defStyleAttr), Checkable {

    private val indicatorAnimatedVectorDrawable =
        AnimatedVectorDrawableCompat.create(context, R.drawable.anim_checkbox_indicator)

    init {
        selectControlBackground.background = ContextCompat.getDrawable(
            context,
            R.drawable.checkbox_background_selector
        )
        // Runs after the base constructor has already applied the initial checked state.
        selectControlIndicator.setImageDrawable(indicatorAnimatedVectorDrawable)
    }
}
