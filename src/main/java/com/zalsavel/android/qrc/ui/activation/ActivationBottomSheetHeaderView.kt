/*
 * Renders the header of an activation bottom sheet (title, subtitle, an activate button, a
 * progress bar and an enable switch) from a ScreenState supplied by the caller. Build it with
 * create, which stores the string resource ids that every render reads; setScreenState must not
 * run before that. setScreenState first writes the texts for the state, then picks which control
 * is visible, and only while a screen reader is on does it change the accessibility role and
 * importance. Button taps and switch changes go back through an optional Listener, which is
 * dropped when the lifecycle owner given to setListener is destroyed.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.zalsavel.android.commons.accessibility.isFontScaleEnabled
import com.zalsavel.android.commons.accessibility.setAccessibilityDelegateBuilder
import com.zalsavel.android.qrc.activation.QrcActivationFailureReason
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.observer.onDestroyed
import com.zalsavel.ui.components.selectcontrol.SelectControlComponent
import com.zalsavel.ui.components.selectcontrol.SwitchComponent
import com.zalsavel.ui.extentions.isScreenReaderOn

/**
 * Shows the title and subtitle of the page. Title and subtitle are different depending on whether
 * the payment method is enabled. The state is passed from outside and is handled according to a
 * state machine.
 *
 * @property titleTextView         displays the title
 * @property subtitleTextView      multipurpose text view, see state table for details
 * @property enableSwitcher        Enables or disables the payment method
 */
internal class ActivationBottomSheetHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Container for translates strings used by this view
     */
    interface ViewResources {
        /**
         * Every entry is a string resource id resolved with getString; title is the NotActivated
         * title and also begins the Activated content description.
         */
        val title: Int
        val toggleOnTitle: Int
        val toggleOnSubtitle: Int
        val toggleOffTitle: Int
        val toggleOffSubtitle: Int
        val unknownError: Int
        val locationError: Int
        /**
         * When null, the error-free NotActivated subtitle is only activateSubtitle, with no
         * trailing space or highlighted text.
         */
        val readMoreSubtitle: Int?
        val activatingTitle: Int
        val activateSubtitle: Int
        val activatingSubtitleOne: Int
        val activatingSubtitleTwo: Int
        val activateButton: Int
    }

    /**
     * Null until setListener is called; button and switch events are dropped while it is null.
     */
    private var listener: Listener? = null
    /**
     * Computed during construction and read by the init block below, so it has to be declared
     * above that block because initializers run in declaration order.
     */
    private val layoutType = context.toLayoutType()

    companion object {

        /**
         * Initializes the layout
         *
         * @param context The context for creating the view
         * @param viewResources The resources
         */
        fun create(
            context: Context,
            viewResources: ViewResources
        ): ActivationBottomSheetHeaderView {
            // Constructing the view directly skips initView, and any later setScreenState would
            // then fail on the uninitialized lateinit viewResources.
            return ActivationBottomSheetHeaderView(context)
                .also { it.initView(viewResources) }
        }
    }

    private val switchListener = object : SelectControlComponent.OnCheckedChangeListener {
        override fun onCheckedChanged(view: View, isChecked: Boolean) {
            // Forwards every checked change the switch reports to whichever listener is current.
            listener?.onEnableSwitchChanged(isChecked)
        }
    }

    init {
        val layoutId = when (layoutType) {
            ActivationLayoutType.Default ->
                R.layout.activation_bottom_sheet_header_view

            ActivationLayoutType.Accessibility ->
                R.layout.activation_bottom_sheet_header_view_accessibility
        }
        // The chosen layout is inflated into this view, so the findViewById initializers below can
        // find their children.
        ConstraintLayout.inflate(context, layoutId, this)
    }

    private lateinit var viewResources: ViewResources
    /**
     * These initializers run after the inflating init block; placed above it, findViewById would
     * find nothing and the non-null properties could not be filled.
     */
    private val titleTextView: TextView = findViewById(R.id.activation_bottom_sheet_content_title)
    private val subtitleTextView: TextView =
        findViewById(R.id.activation_bottom_sheet_content_subtitle)
    private val activeButton: Button = findViewById(R.id.activation_bottom_sheet_content_active_button)
    private val activeProgress: ProgressBar = findViewById(R.id.activation_bottom_sheet_content_active_progress)
    private val enableSwitcher: SwitchComponent = findViewById(R.id.activation_bottom_sheet_content_active_switch)

    init {
        activeButton.setOnClickListener { listener?.onActivateClicked() }
        enableSwitcher.addOnCheckChangeListener(switchListener)
        // The switch stays hidden until setupVisibilities receives an Activated state.
        enableSwitcher.visibility = View.GONE
    }

    private fun initView(viewResources: ViewResources) {
        this.viewResources = viewResources
    }

    private fun onActivated(enabled: Boolean) {
        // Writes the switch only when it differs from the requested value, so a matching state
        // leaves the switch untouched.
        if (enableSwitcher.isChecked != enabled) {
            enableSwitcher.isChecked = enabled
        }

        val title = when (enabled) {
            true -> resources.getString(viewResources.toggleOnTitle)
            false -> resources.getString(viewResources.toggleOffTitle)
        }

        val subTitle = when (enabled) {
            true -> resources.getString(viewResources.toggleOnSubtitle)
            false -> resources.getString(viewResources.toggleOffSubtitle)
        }
        val color = ContextCompat.getColor(context, R.color.textSecondary)

        // Shows the title again, since onNotActivated may have hidden it in the accessibility
        // layout.
        titleTextView.isVisible = true
        titleTextView.text = title
        subtitleTextView.text = subTitle
        subtitleTextView.setTextColor(color)

        // Example: with title "Pay", toggle title "On" and subtitle "Ready", the description is
        // "Pay. On. Ready".
        contentDescription = "${resources.getString(viewResources.title)}. $title." +
                " $subTitle"
    }

    private fun onActivating(subtitleStep: Int) {
        val title = resources.getString(viewResources.activatingTitle)
        // Step 1 maps to activatingSubtitleOne and step 2 to activatingSubtitleTwo; any other
        // value, such as 0 or 3, falls back to activateSubtitle.
        val subTitle = when (subtitleStep){
            1 -> viewResources.activatingSubtitleOne
            2 -> viewResources.activatingSubtitleTwo
            else -> viewResources.activateSubtitle
        }.let { resources.getString(it) }
        val color = ContextCompat.getColor(context, R.color.textSecondary)

        titleTextView.isVisible = true
        titleTextView.text = title
        subtitleTextView.text = subTitle
        subtitleTextView.setTextColor(color)

        contentDescription = "$title. $subTitle"
    }

    private fun onNotActivated(error: QrcActivationFailureReason?) {
        val title = resources.getString(viewResources.title)
        // Built as a SpannableStringBuilder so that part of the read-more text can be coloured;
        // with an error, only the error message is used.
        var subTitle = context.run {
            val subtitleBuilder = SpannableStringBuilder()
            if (error != null) {
                subtitleBuilder.append(
                    getString(
                        if (error is QrcActivationFailureReason.LocationFetchFailed) {
                            viewResources.locationError
                        } else {
                            viewResources.unknownError
                        }
                    )
                )
            } else {
                subtitleBuilder.append(getString(viewResources.activateSubtitle))
                viewResources.readMoreSubtitle?.let { readMoreSubTitle ->
                    subtitleBuilder.append(" ")
                    // With a screen reader or font scaling on, the read-more text is appended
                    // plain, without the highlight colour.
                    if(context.isScreenReaderOn || context.isFontScaleEnabled()){
                        subtitleBuilder.append(getString(readMoreSubTitle))
                    }else{
                        val color = ContextCompat.getColor(context, R.color.textHighlight)
                        val foregroundColorSpan = ForegroundColorSpan(color)
                        // Example: if the subtitle plus the space is 21 characters long, the span
                        // covers index 21 up to the new end, so only the read-more text is
                        // coloured.
                        val startIndex = subtitleBuilder.length
                        subtitleBuilder.append(getString(readMoreSubTitle))
                        subtitleBuilder.setSpan(
                            foregroundColorSpan,
                            startIndex,
                            subtitleBuilder.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
            subtitleBuilder
        }
        // Any non-null error switches the whole subtitle to the error colour.
        val colorResource = when (error) {
            null -> R.color.textSecondary
            else -> R.color.textError
        }
        val color = ContextCompat.getColor(context, colorResource)

        // The title is hidden only in the accessibility layout and stays hidden until an
        // Activating or Activated state shows it again.
        if (layoutType == ActivationLayoutType.Accessibility) {
            titleTextView.isVisible = false
        }

        titleTextView.text = title
        subtitleTextView.text = subTitle
        subtitleTextView.setTextColor(color)
        // The button label is set on every NotActivated render, not once at creation.
        activeButton.setText(viewResources.activateButton)
    }

    /**
     * Applies selfMode to this container and childrenMode to its direct children only; deeper
     * descendants are not touched.
     */
    private fun setAccessibilityImportance(selfMode: Int, childrenMode: Int){
        importantForAccessibility = selfMode
        children.forEach{
            it.importantForAccessibility = childrenMode
        }
    }

    private fun setupAccessibility(state: ScreenState) {
        // Without a screen reader, the delegate and importance values from an earlier call stay as
        // they were.
        if (!context.isScreenReaderOn) {
            return
        }
        when (state) {
            is ScreenState.NotActivated -> {
                // NotActivated keeps the container out of focus and exposes the children one by
                // one, so the activate button can be reached.
                setAccessibilityDelegateBuilder {
                    className = "android.widget.Button"
                }
                // Each branch clears any click listener set on the container itself.
                setOnClickListener(null)
                setAccessibilityImportance(
                    IMPORTANT_FOR_ACCESSIBILITY_NO,
                    IMPORTANT_FOR_ACCESSIBILITY_YES
                )
            }

            is ScreenState.Activating -> {
                // While activating, the container is read as one node using the content
                // description set by onActivating, and its children are hidden from accessibility.
                setAccessibilityDelegateBuilder {
                    className = "android.widget.ProgressBar"
                }
                setOnClickListener(null)
                setAccessibilityImportance(
                    IMPORTANT_FOR_ACCESSIBILITY_YES,
                    IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                )
            }

            is ScreenState.Activated -> {
                // Activated also reads as a single node, with the description built in
                // onActivated.
                setAccessibilityDelegateBuilder {
                    className = "android.widget.Switch"
                }
                setOnClickListener(null)
                setAccessibilityImportance(
                    IMPORTANT_FOR_ACCESSIBILITY_YES,
                    IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                )
            }
        }
    }

    private fun setupVisibilities(state: ScreenState) {
        // UPDATE VISIBILITY BY STATE
        val isActivated = state is ScreenState.Activated
        // Exactly one of switch, button and progress bar is visible for each state.
        enableSwitcher.isVisible = isActivated //enable Switcher ShowOrHide

        val isNotActivated = state is ScreenState.NotActivated
        activeButton.isVisible = isNotActivated // activate Button ShowOrHide
        // The button stays visible-but-disabled in no state: it is both shown and clickable only
        // in NotActivated.
        activeButton.isEnabled = isNotActivated //can only click when on not activated state

        val isActivating = state is ScreenState.Activating
        activeProgress.isVisible = isActivating // activate progress ShowOrHide

        //if activated we also want disable visibility on some items juse in case
        if (isActivated) {
            enableSwitcher.isVisible = true
            activeButton.isVisible = false
            activeProgress.isVisible = false
        }
    }

    /**
     * Response to actions on the view
     */
    interface Listener {
        fun onActivateClicked()
        fun onEnableSwitchChanged(enabled: Boolean)
    }

    /**
     * Possible states of this view
     */
    sealed class ScreenState {

        /**
         * A null error means no failure has happened yet, which gives the plain activate prompt in
         * the neutral colour.
         */
        class NotActivated(val error: QrcActivationFailureReason?) : ScreenState()
        /**
         * Only steps 1 and 2 have their own subtitle; other values show the default activate
         * subtitle.
         */
        class Activating(val subtitleStep: Int) : ScreenState()
        class Activated(val isEnabled: Boolean) : ScreenState()
    }

    /**
     * Sets the listener to get events from the view
     *
     * @param owner Lifecycle owner whose destruction clears the listener
     * @param block Listener
     */
    fun setListener(owner: LifecycleOwner, block: Listener) {
        // Clears the listener only if it is still this block, so a newer listener registered
        // through another owner survives this owner's destruction.
        owner.lifecycle.onDestroyed {
            if (listener == block) {
                listener = null
            }
        }
        // Replaces any earlier listener; the earlier owner's destroy callback then finds a
        // mismatch and does nothing.
        listener = block
    }

    /**
     * Sets the state of this view. the state is passed from outside and is handled according to a
     * state machine.
     *
     * @param state The screen state
     */
    fun setScreenState(state: ScreenState) {
        // UPDATE THE TITLE AND SUBTITLE
        when (state) {
            is ScreenState.Activating -> onActivating(state.subtitleStep)
            is ScreenState.NotActivated -> onNotActivated(state.error)
            is ScreenState.Activated -> onActivated(state.isEnabled)
        }

        // Runs after the text update, and accessibility comes last so it applies to the content
        // description just written.
        setupVisibilities(state)
        setupAccessibility(state)
    }

    /**
     * Reports Button as this view's accessibility class in every state.
     */
    override fun getAccessibilityClassName() = Button::class.java.name
}
