package com.zalsavel.android.qrc.ui.view

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.UpdateAppearance
import android.util.AttributeSet
import android.view.accessibility.AccessibilityManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

/**
 * On devices running API 30+ the default layout is used, where focus moves to the clickable span
 * and the `onClick` (action 16) is fired.
 *
 * For devices before this, this implementation presents a separate view for each clickable span,
 * that way giving each clickable section a separate focus and a separate on click behaviour.
 *
 * TalkBack is checked, instead of just checking all devices pre R, because other readers might be
 * in use.
 */
class HtmlClickableTextViewCompat @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Null keeps the TextView's default appearance.
     */
    private var textAppearance: Int? = null

    init {
        orientation = VERTICAL
    }

    private fun inflateDefaultLayout(input: Spannable) {
        addView(inflateTextView().apply {
            text = input
        })
    }

    /**
     * Each part gets its own view so every clickable span takes focus separately. With only one
     * span, the whole text is one view whose click fires that span.
     */
    private fun inflateTalkBackLayout(input: Spannable) {
        val parts = input.toParts()
        val clickableParts = parts.filterIsInstance<Part.SpanClickable>()
        if (clickableParts.isEmpty()) {
            inflateDefaultLayout(input)
        } else if (clickableParts.size == 1) {
            addView(inflateTextView().apply {
                text = input
                setOnClickListener {
                    val part = clickableParts.first()
                    part.span.span.onClick(it)
                }
            })
        } else {
            parts.forEach {
                val view = inflateTextView()
                when (it) {
                    is Part.SpanClickable -> {
                        // TalkBack activates the focused view, so the view click is forwarded to
                        // the span.
                        view.setOnClickListener { view -> it.span.span.onClick(view) }
                        view.text =
                            SpannableStringBuilder(it.value).apply {
                                // The span covers the whole part, so the link styling fills this
                                // view's text.
                                setSpan(
                                    it.span, 0, it.value.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                )
                            }
                    }
                    is Part.Text -> {
                        view.text = it.value
                        // Blank gaps between spans are hidden from accessibility so focus skips
                        // them.
                        if (it.value.isBlank()) {
                            view.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                        }
                    }
                }
                addView(view)
            }
        }
    }

    private fun inflateTextView(): TextView {
        return TextView(context).apply {
            // Without this, touches on spans in the single-view layout would not reach onClick.
            movementMethod = LinkMovementMethod.getInstance()
            // Read at creation, so a later setTextAppearance only affects the next render.
            textAppearance?.let { TextViewCompat.setTextAppearance(this, it) }
        }
    }

    private fun isTalkBackEnabled(context: Context): Boolean {
        return ContextCompat.getSystemService(
            context,
            AccessibilityManager::class.java,
        )?.let {
            // Touch exploration must be on too; isEnabled alone is true for any active
            // accessibility service.
            it.isEnabled && it.isTouchExplorationEnabled
        } == true
    }

    /**
     * Alternates Text and SpanClickable parts, starting and ending with Text: 2 spans give 5
     * parts, and empty Text parts are kept.
     */
    private fun Spannable.toParts(): List<Part> {
        val parts = ArrayList<Part>()
        val spans = getSpans(0, length, ClickableSpan::class.java)
        var prevEnd = 0
        spans.forEach { span ->
            val start = getSpanStart(span)
            val end = getSpanEnd(span)
            parts.add(
                Part.Text(
                    subSequence(prevEnd, start)
                        .toString()
                        .run {
                            // Text before a span drops a newline that ends it, e.g. "a\n"
                            // becomes "a"; "a\nb" is kept whole.
                            val newlineIndex = lastIndexOf("\n")
                            if (newlineIndex != -1 && newlineIndex == length - 1) {
                                substring(0, newlineIndex)
                            } else {
                                this
                            }
                        },
                )
            )
            prevEnd = end
            parts.add(Part.SpanClickable(subSequence(start, end).toString(), ClickableSpanWrapper(span)))
        }
        parts.add(Part.Text(subSequence(prevEnd, length).toString()))
        return parts
    }

    fun setSpannableHtml(input: Spannable) {
        // Clean up previous renders before setting a new value
        // We don't reuse any views at the moment, so assume that everything must be removed
        removeAllViews()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || !isTalkBackEnabled(context)) {
            inflateDefaultLayout(input)
        } else {
            inflateTalkBackLayout(input)
        }
    }

    /**
     * Sets the text appearance applied to the text views inflated by the next render.
     */
    fun setTextAppearance(@StyleRes value: Int) {
        textAppearance = value
    }

    sealed class Part {
        class Text(val value: String) : Part()

        class SpanClickable(val value: String, val span: ClickableSpanWrapper) : Part()
    }

    /**
     * Not a ClickableSpan itself, so LinkMovementMethod never sees it; clicks come only from the
     * view listener.
     */
    class ClickableSpanWrapper(val span: ClickableSpan) :
        CharacterStyle(),
        UpdateAppearance {

        override fun updateDrawState(tp: TextPaint) {
            span.updateDrawState(tp)
        }
    }
}
