/*
 * Parts of the select control. SelectControlComponentAttributes reads the layout's scc_* and
 * android attributes with their defaults. CheckableImageView adds state_checked to its drawable
 * state, so selector drawables follow it. SwitchComponent is a SelectControlComponent that
 * replaces the base visuals with the checkbox background and the animated indicator.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.torlatro.android.sdk.core.R

/** The SelectControlComponent attributes read from a layout (scc_*, enabled, clickable). */
class SelectControlComponentAttributes(attributes: TypedArray) {
    /**
     * Each value is read once here. Label and content descriptions are null when absent, error and
     * checked default to false, and enabled and clickable default to true.
     */
    val label: String? = attributes.getString(R.styleable.SelectControlComponent_scc_label)
    val selectControlDefaultContentDescription: String? =
        attributes.getString(R.styleable.SelectControlComponent_scc_defaultContentDescription)
    val selectControlErrorContentDescription: String? =
        attributes.getString(R.styleable.SelectControlComponent_scc_errorContentDescription)
    val error: Boolean = attributes.getBoolean(R.styleable.SelectControlComponent_scc_error, false)
    val checked: Boolean = attributes.getBoolean(R.styleable.SelectControlComponent_scc_checked, false)
    val enabled: Boolean = attributes.getBoolean(R.styleable.SelectControlComponent_android_enabled, true)
    val clickable: Boolean = attributes.getBoolean(R.styleable.SelectControlComponent_android_clickable, true)
}

/** An image that carries a checked state into its drawable state. */
class CheckableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {
    private var checked = false

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        // Skips the refresh when the state is unchanged.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() = setChecked(!checked)

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot so that state_checked can be merged into the returned array.
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) mergeDrawableStates(state, intArrayOf(android.R.attr.state_checked))
        return state
    }
}

/** An on/off switch built on the select control, showing its state like the checkbox. */
open class SwitchComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SelectControlComponent(context, attrs, defStyleAttr), Checkable {
    init {
        // selectControlBackground and selectControlIndicator belong to SelectControlComponent.
        // Here they get the checkbox selector and the animated checkbox indicator.
        selectControlBackground.background = ContextCompat.getDrawable(context, R.drawable.checkbox_background_selector)
        selectControlIndicator.setImageDrawable(AnimatedVectorDrawableCompat.create(context, R.drawable.anim_checkbox_indicator))
    }
}
