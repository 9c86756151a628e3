/*
 * Builds a checkable row from an inflated layout that holds a background, an indicator image and a
 * label, and keeps its checked and error flags in step with drawable states, accessibility data
 * and registered listeners. The constructor reads styled attributes, inflates the layout and then
 * applies initial values through the setters, in that order because the view getters look up
 * inflated children. Every change of the checked flag goes through setCheckedAction, whether it
 * comes from clicks, toggle or setChecked.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Checkable
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.ui.extentions.setAccessibleTouchTarget
import com.zalsavel.ui.extentions.setVisibilityVisibleOrGone
import com.torlatro.android.sdk.core.R

open class SelectControlComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr), Checkable {

    companion object {
        private val STATE_ERROR = intArrayOf(R.attr.scc_error)
        private val STATE_CHECKED = intArrayOf(android.R.attr.state_checked)
    }

    private val attributes: TypedArray = context.obtainStyledAttributes(
        attrs,
        R.styleable.SelectControlComponent
    )

    private var checked = false
    private var error = false
    private var selectControlDefaultContentDescription: String? = null
    private var selectControlErrorContentDescription: String? = null
    private var selectControlContentDescription: String? = null

    private var label: String? = null

    private lateinit var componentAttributes: SelectControlComponentAttributes

    private val listeners = ArrayList<OnCheckedChangeListener>()

    init {
        initAttributes(attrs)
        inflateView(context)
        initUI()
    }

    /** attributes */
    private fun initAttributes(attrs: AttributeSet?) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SelectControlComponent)
        componentAttributes = SelectControlComponentAttributes(attributes)
    }

    /** View */
    private fun inflateView(context: Context) {
        inflate(context, R.layout.select_control, this)
    }

    /** UI */
    private fun initUI() = with(componentAttributes) {
        setLabelText(label)
        setDefaultContentDescription(selectControlDefaultContentDescription)
        setErrorContentDescription(selectControlErrorContentDescription)
        setErrorState(error)
        setIsChecked(checked)
        setEnabled(enabled)
        isClickable = clickable
        isFocusable = true
        toggleIndicatorVisibility()
        setAccessibleTouchTarget()
    }

    private fun setCheckedAction(checked: Boolean, withAnim: Boolean = true) {
        // Setting the same value again does nothing, so listeners never get duplicate changes. The
        // flag is updated before they are called, so isChecked already returns the new value
        // inside callbacks.
        if (this.checked != checked) {
            this.checked = checked
            listeners.forEach {
                it.onCheckedChanged(view = this, isChecked = this.checked)
            }
            toggleIndicatorVisibility(withAnim)
            refreshDrawableState()
        }
    }

    private fun setIsChecked(isChecked: Boolean) {
        this.checked = isChecked
    }

    /** Helpers */
    fun addOnCheckChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
        listeners.add(onCheckedChangeListener)
    }

    fun getLabelText(): CharSequence? {
        return selectControlLabel.text
    }

    /**
     * These getters look up inflated children on every access and work only after inflateView has
     * run.
     */
    val selectControlBackground: RelativeLayout
        get() = findViewById(R.id.select_control_background)

    val selectControlIndicator: CheckableImageView
        get() = findViewById(R.id.select_control_indicator)

    val selectControlLabel: AppCompatTextView
        get() = findViewById(R.id.select_control_label)

    override fun isChecked() = checked

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Two extra slots are reserved, one for the error state and one for checked. With both
        // flags set, both are merged, so a selector item needing checked plus error can match.
        val drawableState = super.onCreateDrawableState(extraSpace + 2)
        if (error) {
            mergeDrawableStates(drawableState, STATE_ERROR)
        }
        if (isChecked) {
            mergeDrawableStates(drawableState, STATE_CHECKED)
        }
        return drawableState
    }

    override fun onInitializeAccessibilityEvent(event: AccessibilityEvent?) {
        super.onInitializeAccessibilityEvent(event)
        event?.isChecked = isChecked
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo?) {
        super.onInitializeAccessibilityNodeInfo(info)
        info?.isCheckable = true
        info?.isChecked = isChecked
        // Spoken text falls back from the current description to the label, then to the class
        // simple name, e.g. "CheckboxComponent" when neither is set.
        info?.text = selectControlContentDescription ?: label ?: accessibilityClassName
    }

    override fun performClick(): Boolean {
        // The check change and its listener callbacks happen before super runs the click listener,
        // so that listener sees the new state.
        toggle()
        return super.performClick()
    }

    fun removeAllOnCheckChangeListeners() {
        listeners.clear()
    }

    fun removeOnCheckChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
        listeners.remove(onCheckedChangeListener)
    }

    override fun setChecked(checked: Boolean) {
        setCheckedAction(checked)
    }

    /**
     * Same path as setChecked, but asks toggleIndicatorVisibility not to animate.
     */
    fun setCheckedWithoutAnim(isChecked: Boolean) {
        setCheckedAction(isChecked, withAnim = false)
    }

    fun setDefaultContentDescription(contentDescription: String?) {
        selectControlDefaultContentDescription = contentDescription
        selectControlContentDescription = selectControlDefaultContentDescription
    }

    /**
     * Becomes the current description even when the error flag is off, until another description
     * setter or setErrorState runs.
     */
    fun setErrorContentDescription(contentDescription: String?) {
        selectControlErrorContentDescription = contentDescription
        selectControlContentDescription = selectControlErrorContentDescription
    }

    fun setErrorState(isError: Boolean) {
        error = isError
        // Re-running the matching setter copies the stored text into the current description. For
        // example, clearing the error switches speech back to the default text.
        if (error) {
            setErrorContentDescription(selectControlErrorContentDescription)
        } else {
            setDefaultContentDescription(selectControlDefaultContentDescription)
        }
        refreshDrawableState()
    }

    fun setLabelText(label: String?) {
        this.label = label
        selectControlLabel.text = label
        // Null or empty text passes false to the visibility helper, so the label shows only for
        // non-empty text.
        selectControlLabel.setVisibilityVisibleOrGone(!label.isNullOrEmpty())
    }

    override fun toggle() {
        setChecked(!checked)
    }

    /**
     * Actual implementation of showing an indicator depending on isChecked state.
     * This method can be overriden to implement any animation
     */
    open fun toggleIndicatorVisibility(withAnim: Boolean = true) {
        // Unchecked hides the indicator. Checked shows it and starts its drawable when that
        // drawable is an animated vector; a null drawable skips the animation.
        if (!checked) {
            selectControlIndicator.visibility = View.GONE
        } else {
            selectControlIndicator.visibility = View.VISIBLE
            (selectControlIndicator.drawable as AnimatedVectorDrawableCompat?)?.start()
        }
    }

    /**
     * Uses the runtime class, so subclasses report their own name, e.g. "RadiobuttonComponent".
     */
    override fun getAccessibilityClassName() = this::class.simpleName

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(view: View, isChecked: Boolean)
    }
}
