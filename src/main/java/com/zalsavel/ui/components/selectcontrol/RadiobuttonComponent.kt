/*
 * Gives the shared select control a radio button look, with a selector background and an animated
 * indicator, and lets a tap check it but never uncheck it.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.torlatro.android.sdk.core.R

open class RadiobuttonComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SelectControlComponent(context, attrs, defStyleAttr), Checkable {

    private val indicatorAnimatedVectorDrawable =
            AnimatedVectorDrawableCompat.create(context, R.drawable.anim_radiobutton_indicator)

    init {
        selectControlBackground.background = ContextCompat.getDrawable(
            context,
            R.drawable.radiobutton_background_selector
        )
        selectControlIndicator.setImageDrawable(indicatorAnimatedVectorDrawable)
    }

    override fun performClick(): Boolean {
        // A checked button returns true without calling the base, so no toggle and no click
        // listeners run.
        return if(!isChecked) super.performClick() else true
    }
}
