/*
 * Custom ConstraintLayout that plays a stamp animation and then reveals a title and a message.
 * Styled attributes supply the texts and content descriptions, which the constructor applies to
 * the inflated layout. show() runs a delay animation on the image view and then starts the stamp
 * vector drawable. When the drawable ends, an empty title notifies the ComponentAnimationListeners
 * at once. Otherwise the title eases up, and the message visibility then follows whether it has
 * text. Screen density picks one of two stamp drawables and the bottom margin of an extra space
 * view.
 */
package com.zalsavel.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Space

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.ui.components.callbacks.ComponentAnimationListeners
import com.zalsavel.ui.extentions.setVisibilityVisibleOrGone
import com.torlatro.android.sdk.core.R

/**
 * StampComponent is constraintLayout which extended to use the stamp component.
 */
class StampComponent : ConstraintLayout {

    constructor(context: Context) : this(
        context, null
    )

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // initAttributes fills the text fields that initUI reads, and inflateView must come before
        // initUI because every view property uses findViewById. The property initializers below
        // run before this body, so their null defaults do not overwrite the values read here.
        initAttributes(attrs)
        inflateView(context)
        initUI()
    }

    private var componentAnimationListeners: ComponentAnimationListeners? = null

    /**
     * Both animations are loaded once per component and reused. show() and showTitleAnim() replace
     * their single listener on each call.
     */
    private val delayAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_delay)
    private val textViewAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_text_ease_up)

    private var groupContentDescription: String? = null
    private var imageContentDescription: String? = null
    private var messageContentDescription: String? = null
    private var messageText: String? = null
    private var stampAnimatedVectorDrawable: AnimatedVectorDrawableCompat? = null
    private var titleContentDescription: String? = null
    private var titleText: String? = null

    /**
     * Resolved with findViewById on every access, like the view properties below, so it works only
     * after inflateView.
     */
    private val stampExtraSpace: Space
        get() = findViewById(R.id.extra_space)

    private fun inflateView(context: Context) {
        inflate(context, R.layout.component_stamp, this)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // getString yields null for an attribute not set in XML, leaving that field null. recycle
        // in finally returns the TypedArray even if a read throws.
        context.obtainStyledAttributes(
            attrs,
            R.styleable.StampComponent
        ).apply {
            try {
                titleText =
                    getString(R.styleable.StampComponent_sc_titleText)
                messageText =
                    getString(R.styleable.StampComponent_sc_messageText)
                groupContentDescription = getString(
                    R.styleable.StampComponent_sc_groupContentDescription
                )
                imageContentDescription = getString(
                    R.styleable.StampComponent_sc_imageViewContentDescription
                )
                titleContentDescription = getString(
                    R.styleable.StampComponent_sc_titleTextContentDescription
                )
                messageContentDescription = getString(
                    R.styleable.StampComponent_sc_messageTextContentDescription
                )
            } finally {
                recycle()
            }
        }
    }

    /**
     * Uses the drawable created by initUiWithScreenDensity, so that call must come first. The end
     * callback is registered only here, so each completed run of the drawable, including one from
     * a later show(), goes through callWhenAnimatedVectorDrawableAnimationEnded. If create
     * returned null, the image is cleared and no callback is registered.
     */
    private fun initStampAnimatedVectorDrawable() = stampImageView.apply {
        setImageDrawable(stampAnimatedVectorDrawable)
        stampAnimatedVectorDrawable?.registerAnimationCallback(object :
            Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {
                super.onAnimationEnd(drawable)
                callWhenAnimatedVectorDrawableAnimationEnded()
            }
        })
    }

    private fun initUI() {
        initUiWithScreenDensity()
        initStampAnimatedVectorDrawable()
        setTitleText(titleText)
        setMessageText(messageText)
        setGroupContentDescription(groupContentDescription)
        setImageContentDescription(imageContentDescription)
        setTitleContentDescription(titleContentDescription)
        setMessageContentDescription(messageContentDescription)
    }

    private fun initUiWithScreenDensity() {
        // Only the exact low, medium and high buckets take the smaller stamp. A 240 dpi screen
        // gets anim_stamp_smaller with a 0 px bottom margin. A 320 dpi screen, or an in-between
        // value such as 213, gets anim_stamp with a grid_9x margin.
        when (resources.displayMetrics.densityDpi) {
            DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH -> {
                stampAnimatedVectorDrawable =
                    AnimatedVectorDrawableCompat.create(
                        context,
                        R.drawable.anim_stamp_smaller
                    )
                setStampExtraSpaceBottomMargin(0)
            }

            else -> {
                stampAnimatedVectorDrawable =
                    AnimatedVectorDrawableCompat.create(context, R.drawable.anim_stamp)
                setStampExtraSpaceBottomMargin(resources.getDimensionPixelSize(R.dimen.grid_9x))
            }
        }
    }

    /**
     * Keeps the current left, top and right margins and replaces only the bottom one. Assigning
     * layoutParams back makes the view lay out again with the new margin.
     */
    private fun setStampExtraSpaceBottomMargin(bottomMarginPixel: Int) {
        (stampExtraSpace.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(
                leftMargin,
                topMargin,
                rightMargin,
                bottomMarginPixel
            )
            stampExtraSpace.layoutParams = this
        }
    }

    /**
     * This is the second stage of the chain. The title runs the ease-up animation and is made
     * visible. When that animation ends, the message view is made visible only if its text is
     * non-empty, and then the listeners get onAnimationEnd.
     */
    private fun showTitleAnim() {

        textViewAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                stampMessageView.setVisibilityVisibleOrGone(
                    !stampMessageView.text.isNullOrEmpty()
                )
                componentAnimationListeners?.onAnimationEnd()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        stampTitleTextView.startAnimation(textViewAnimation)
        stampTitleTextView.setVisibilityVisibleOrGone(true)
    }

    fun getComponentAnimationListeners(): ComponentAnimationListeners? = componentAnimationListeners

    fun getMessageTextView(): AppCompatTextView = stampMessageView

    val stampGroupView: ConstraintLayout
        get() = findViewById(R.id.stamp_groupView)

    val stampImageView: AppCompatImageView
        get() = findViewById(R.id.stamp_imageView)

    val stampMessageView: AppCompatTextView
        get() = findViewById(R.id.stamp_message_textView)

    val stampTitleTextView: AppCompatTextView
        get() = findViewById(R.id.stamp_title_textView)

    fun getTitleTextView(): AppCompatTextView = stampTitleTextView

    fun setComponentAnimationListeners(listeners: ComponentAnimationListeners?) {
        componentAnimationListeners = listeners
    }

    fun setGroupContentDescription(contentDescription: String?) {
        stampGroupView.contentDescription = contentDescription
    }

    fun setImageContentDescription(contentDescription: String?) {
        stampImageView.contentDescription = contentDescription
    }

    fun setMessageContentDescription(contentDescription: String?) {
        stampMessageView.contentDescription = contentDescription
    }

    fun setMessageText(text: String?) {
        stampMessageView.text = text
    }

    fun setTitleContentDescription(contentDescription: String?) {
        stampTitleTextView.contentDescription = contentDescription
    }

    fun setTitleText(text: String?) {
        stampTitleTextView.text = text
    }

    /**
     * The delay animation only sets the timing on the image view. Its end starts the stamp
     * drawable, whose end callback continues the chain. Nothing follows the delay if the drawable
     * is null.
     */
    fun show() {
        delayAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                stampAnimatedVectorDrawable?.start()
            }

        })
        stampImageView.startAnimation(delayAnimation)
    }

    /**
     * With a null or empty title the listeners are notified straight away, and the message view's
     * visibility is left unchanged. Otherwise the title animation runs first.
     */
    fun callWhenAnimatedVectorDrawableAnimationEnded() {
        if (stampTitleTextView.text.isNullOrEmpty())
            componentAnimationListeners?.onAnimationEnd()
        else
            showTitleAnim()
    }
}
