/*
 * Inflates a keypad layout and wires each key frame to a click lambda that reports a fixed KeyPad
 * to one optional KeyPadPressListener. Digits 0 to 9 report RAW with their digit. The separator
 * key shows the default locale's currency decimal separator and reports DECIMAL, while the "00"
 * key reports DOUBLE_ZERO. A single action frame holds two images and reports ADD or BACK,
 * depending on the last setAction call; its icons come from enabled/disabled state lists built in
 * initActions. setKeypadMode shows one of the two extra keys, and the setEnabled family gates
 * which keys respond.
 */
package com.zalsavel.android.tipping.ui.keypad

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.zalsavel.android.tipping.core.KeyPadType
import com.zalsavel.android.tipping.ui.R

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * A keypad.
 */
class KeypadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Backspace icon for Action.BACK; initActions assigns it during init, so setAction never sees
     * it uninitialised.
     */
    private lateinit var backDrawable: StateListDrawable
    /**
     * Cart and plus state lists used together by Action.ADD, one per action image.
     */
    private lateinit var addToCartDrawable: StateListDrawable
    private lateinit var addToCartPlusDrawable: StateListDrawable

    /**
     * Read at click time, so presses before setKeyPadPressListener is called are silently dropped.
     */
    private var listener: KeyPadPressListener? = null
    private val keypadNumber0: View
    private val keypadNumber1: View
    private val keypadNumber2: View
    private val keypadNumber3: View
    private val keypadNumber4: View
    private val keypadNumber5: View
    private val keypadNumber6: View
    private val keypadNumber7: View
    private val keypadNumber8: View
    private val keypadNumber9: View
    /**
     * Frame around both action images; its click listener is replaced each time setAction picks
     * BACK or ADD.
     */
    private val keypadNumberAction: View
    private val keypadAction0: ImageView
    private val keypadAction1: ImageView
    /**
     * The decimal and double-zero frames each contain a TextView with id keypad, looked up inside
     * the frame.
     */
    private val keypadNumberDecimal: View
    private val keypadDecimal: TextView
    private val keypadNumberDoubleZero: View
    private val keypadDoubleZero: TextView

    init {
        // Inflate the content of this layout
        inflate(context, R.layout.tipping_widget_keypad, this)
        // Children are searched inside their own frame because several frames reuse the same child
        // id R.id.keypad.
        keypadNumberAction = findViewById(R.id.keypad_number_action)
        keypadAction0 = keypadNumberAction.findViewById(R.id.keypad_image_0)
        keypadAction1 = keypadNumberAction.findViewById(R.id.keypad_image_1)
        keypadNumberDecimal = findViewById(R.id.keypad_number_decimal)
        keypadDecimal = keypadNumberDecimal.findViewById(R.id.keypad)
        keypadNumberDoubleZero = findViewById(R.id.keypad_number_double_zero)
        keypadDoubleZero = keypadNumberDoubleZero.findViewById(R.id.keypad)
        keypadNumber0 = findViewById(R.id.keypad_number_0)
        keypadNumber1 = findViewById(R.id.keypad_number_1)
        keypadNumber2 = findViewById(R.id.keypad_number_2)
        keypadNumber3 = findViewById(R.id.keypad_number_3)
        keypadNumber4 = findViewById(R.id.keypad_number_4)
        keypadNumber5 = findViewById(R.id.keypad_number_5)
        keypadNumber6 = findViewById(R.id.keypad_number_6)
        keypadNumber7 = findViewById(R.id.keypad_number_7)
        keypadNumber8 = findViewById(R.id.keypad_number_8)
        keypadNumber9 = findViewById(R.id.keypad_number_9)

        (keypadNumber0.findViewById<View>(R.id.keypad) as TextView).text = "0"
        // Each digit KeyPad is built once here and reused for every press of that key.
        setKeyPadForClicks(keypadNumber0, KeyPad(0))
        (keypadNumber1.findViewById<View>(R.id.keypad) as TextView).text = "1"
        setKeyPadForClicks(keypadNumber1, KeyPad(1))
        (keypadNumber2.findViewById<View>(R.id.keypad) as TextView).text = "2"
        setKeyPadForClicks(keypadNumber2, KeyPad(2))
        (keypadNumber3.findViewById<View>(R.id.keypad) as TextView).text = "3"
        setKeyPadForClicks(keypadNumber3, KeyPad(3))
        (keypadNumber4.findViewById<View>(R.id.keypad) as TextView).text = "4"
        setKeyPadForClicks(keypadNumber4, KeyPad(4))
        (keypadNumber5.findViewById<View>(R.id.keypad) as TextView).text = "5"
        setKeyPadForClicks(keypadNumber5, KeyPad(5))
        (keypadNumber6.findViewById<View>(R.id.keypad) as TextView).text = "6"
        setKeyPadForClicks(keypadNumber6, KeyPad(6))
        (keypadNumber7.findViewById<View>(R.id.keypad) as TextView).text = "7"
        setKeyPadForClicks(keypadNumber7, KeyPad(7))
        (keypadNumber8.findViewById<View>(R.id.keypad) as TextView).text = "8"
        setKeyPadForClicks(keypadNumber8, KeyPad(8))
        (keypadNumber9.findViewById<View>(R.id.keypad) as TextView).text = "9"
        setKeyPadForClicks(keypadNumber9, KeyPad(9))

        // Runs after the action image views are found, because it sets their images and assigns
        // the lateinit drawables.
        initActions()

        // Uses the currency format of the default locale, so the key shows "," under a German
        // locale and "." under a US one.
        val decimalFormat: DecimalFormat = NumberFormat.getCurrencyInstance(Locale.getDefault()) as DecimalFormat
        keypadDecimal.text = decimalFormat.decimalFormatSymbols.decimalSeparator.toString()
        val textPaint: TextPaint = keypadDecimal.paint
        // Ascent is negative and descent positive, so with ascent -30 and descent 8 the top
        // padding is -22 px, a negative offset that lifts the separator glyph.
        keypadDecimal.setPadding(0,
                (textPaint.ascent() + textPaint.descent()).toInt(),
                0, 0)
        // Uses the type-only constructor, so the reported value is 0.
        setKeyPadForClicks(keypadNumberDecimal, KeyPad(KeyPadType.DECIMAL))

        keypadDoubleZero.text = "00"
        setKeyPadForClicks(keypadNumberDoubleZero, KeyPad(KeyPadType.DOUBLE_ZERO))
    }


    private fun initActions() {
        // Normal and disabled icons are created separately and mutated, so tinting one does not
        // change the other through shared drawable state.
        val cartDrawableNormal = VectorDrawableCompat.create(resources,
                R.drawable.otto_icon_symbols_shoppingcart_m,
                context.theme)
        val plusIconNormal = VectorDrawableCompat.create(resources,
                R.drawable.otto_icon_simpleandarrows_plus_xs,
                context.theme)

        (cartDrawableNormal!!.mutate() as VectorDrawableCompat).setTint(
                ResourcesCompat.getColor(resources, R.color.iconDefault, context.theme))
        (plusIconNormal!!.mutate() as VectorDrawableCompat).setTint(
                ResourcesCompat.getColor(resources, R.color.iconDefault, context.theme))

        val cartDrawableDisabled = VectorDrawableCompat.create(resources,
                R.drawable.otto_icon_symbols_shoppingcart_m, context.theme)
        val plusIconDisabled = VectorDrawableCompat.create(resources,
                R.drawable.otto_icon_simpleandarrows_plus_xs, context.theme)
        (cartDrawableDisabled!!.mutate() as VectorDrawableCompat).setTint(
                ResourcesCompat.getColor(resources, R.color.iconDisabled, context.theme))
        (plusIconDisabled!!.mutate() as VectorDrawableCompat).setTint(
                ResourcesCompat.getColor(resources, R.color.iconDisabled, context.theme))
        // A StateListDrawable uses the first entry that matches, so the enabled entry comes first
        // and the negated entry covers the disabled state.
        addToCartDrawable = StateListDrawable()
        addToCartPlusDrawable = StateListDrawable()
        addToCartDrawable.addState(intArrayOf(android.R.attr.state_enabled), cartDrawableNormal)
        addToCartPlusDrawable.addState(intArrayOf(android.R.attr.state_enabled), plusIconNormal)
        addToCartDrawable.addState(intArrayOf(-android.R.attr.state_enabled), cartDrawableDisabled)
        addToCartPlusDrawable.addState(intArrayOf(-android.R.attr.state_enabled), plusIconDisabled)

        // The normal backspace icon is left untinted and keeps the colors of its resource.
        val clearDrawableNormal = VectorDrawableCompat.create(resources,
                R.drawable.otto_icon_symbols_backspace_m, context.theme)
        val clearDrawableDisabled = VectorDrawableCompat.create(resources,
                R.drawable.otto_icon_symbols_backspace_m, context.theme)
        (clearDrawableDisabled!!.mutate() as VectorDrawableCompat).setTint(
                ResourcesCompat.getColor(resources, R.color.iconDisabled,
                        context.theme))
        backDrawable = StateListDrawable()
        backDrawable.addState(intArrayOf(android.R.attr.state_enabled), clearDrawableNormal)
        backDrawable.addState(intArrayOf(-android.R.attr.state_enabled), clearDrawableDisabled)

        // The start-up images are the plain icons, not the state lists, so they do not follow the
        // enabled state until setAction(ADD) swaps the state lists in.
        keypadAction0.setImageDrawable(cartDrawableNormal)
        keypadAction1.setImageDrawable(plusIconNormal)
        // Until setAction is called, the action key reports ADD.
        setKeyPadForClicks(keypadNumberAction, KeyPad(KeyPadType.ADD))
    }

    /**
     * Replaces any earlier listener on the view, so re-wiring a key changes what it reports.
     */
    private fun setKeyPadForClicks(view: View, keyPad: KeyPad) {
        view.setOnClickListener {
            listener?.onKeyPadPress(keyPad)
        }
    }

    /**
     * Set a different action, if supported.
     * @param action the new action.
     */
    fun setAction(action: Action) {
        // Every Action value is handled, so after this call the images, visibility and listener
        // match the chosen action.
        when (action) {
            Action.NONE -> {
                // Images are cleared as well as hidden, so a later BACK or ADD sets them again.
                keypadAction0.setImageDrawable(null)
                keypadAction1.setImageDrawable(null)
                keypadAction0.visibility = View.GONE
                keypadAction1.visibility = View.GONE
            }
            Action.BACK -> {
                // BACK uses only the first image; the second is hidden and keeps whatever drawable
                // it had.
                keypadAction0.setImageDrawable(backDrawable)
                keypadAction0.visibility = View.VISIBLE
                keypadAction1.visibility = View.GONE
                keypadAction0.contentDescription = context.getString(R.string.accessibility_backspace)
                // Swaps the action frame's report from ADD to BACK.
                setKeyPadForClicks(keypadNumberAction, KeyPad(KeyPadType.BACK))
            }
            Action.ADD -> {
                keypadAction0.setImageDrawable(addToCartDrawable)
                keypadAction1.setImageDrawable(addToCartPlusDrawable)
                keypadAction0.visibility = View.VISIBLE
                keypadAction1.visibility = View.VISIBLE
                keypadAction0.contentDescription = context.getString(R.string.accessibility_add_custom_amount_cart)
                keypadAction1.contentDescription = context.getString(R.string.accessibility_add_custom_amount_cart)
                // Rewired even when already ADD, which also makes the frame clickable again.
                setKeyPadForClicks(keypadNumberAction, KeyPad(KeyPadType.ADD))
            }
        }
        // With no action, the frame is hidden but keeps its space in the layout
        keypadNumberAction.visibility = if (action == Action.NONE) View.INVISIBLE else View.VISIBLE
        keypadNumberAction.isClickable = isEnabled
    }

    /**
     * Enable or disable the action(s).
     * @param enabled if the action is enabled.
     */
    fun setActionEnabled(enabled: Boolean) {
        // Only the enabled flag changes, not clickability; a disabled view takes touches without
        // calling its click listener, so this blocks ADD and BACK reports separately from
        // setEnabled.
        keypadNumberAction.isEnabled = enabled
    }

    /**
     * Enable or disable the keys on the keypad.
     * @param enabled if the keys are enabled.
     */
    override fun setEnabled(enabled: Boolean) {
        // Keys only lose clickability; their listeners stay. setOnClickListener makes a view
        // clickable again, so setAction then resets the action key's clickability to the
        // keypad's enabled state.
        super.setEnabled(enabled)
        // Disabling turns off clickability key by key as well as setting this layout's own enabled
        // flag.
        keypadNumber0.isClickable = enabled
        keypadNumber1.isClickable = enabled
        keypadNumber2.isClickable = enabled
        keypadNumber3.isClickable = enabled
        keypadNumber4.isClickable = enabled
        keypadNumber5.isClickable = enabled
        keypadNumber6.isClickable = enabled
        keypadNumber7.isClickable = enabled
        keypadNumber8.isClickable = enabled
        keypadNumber9.isClickable = enabled
        keypadNumberAction.isClickable = enabled
        keypadNumberDecimal.isClickable = enabled
        keypadNumberDoubleZero.isClickable = enabled
    }

    /**
     * @param listener the listener for key press.
     */
    fun setKeyPadPressListener(listener: KeyPadPressListener) {
        // Only one listener is kept; a new call replaces the old one, and it cannot be cleared
        // back to null.
        this.listener = listener
    }

    /**
     * Set the display mode that should be used.
     * @param mode the mode.
     */
    fun setKeypadMode(mode: Mode) {
        // After this call exactly one of the two extra keys is shown; before any call both keep
        // the visibility from the layout.
        when (mode) {
            Mode.DOUBLE_ZERO -> {
                keypadNumberDoubleZero.visibility = View.VISIBLE
                keypadNumberDecimal.visibility = View.GONE
            }
            Mode.DECIMAL -> {
                keypadNumberDecimal.visibility = View.VISIBLE
                keypadNumberDoubleZero.visibility = View.GONE
            }
        }
    }

    /**
     * Enable or disable the mode selected.
     * @param enabled if the mode key is enabled.
     */
    fun setModeEnabled(enabled: Boolean) {
        // Both keys are set whatever the mode, so a later mode switch keeps the same enabled
        // state.
        keypadNumberDecimal.isEnabled = enabled
        keypadNumberDoubleZero.isEnabled = enabled
    }

    /**
     * Display mode types.
     */
    enum class Mode {
        /**
         * Shows the locale's decimal separator key.
         */
        DECIMAL,
        /**
         * Shows the "00" key in place of the separator.
         */
        DOUBLE_ZERO
    }

    /**
     * Action modes, only supporting 0 to 2 buttons.
     */
    enum class Action {
        /**
         * Hides both images and leaves the frame invisible but still taking up space.
         */
        NONE,
        BACK,
        ADD
    }
}
