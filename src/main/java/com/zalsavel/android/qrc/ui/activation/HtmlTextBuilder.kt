/*
 * Turns an HTML string into styled text whose links call registered handlers instead of opening
 * their URLs. Handlers are mapped by URL via onLinkClick, which must be called before build. build
 * parses the HTML and strips every span from the copy. It then re-adds one clickable, colored and
 * underlined span per original link.
 */
package com.zalsavel.android.qrc.ui.activation

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.core.text.HtmlCompat

internal class HtmlTextBuilder(private val text: String, private val color: Int) {

    private val onClickMap: MutableMap<String, () -> Unit> = mutableMapOf()

    fun build(): Spannable {

        val spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Links are collected from the parsed text before the copy is cleared, since clearing
        // removes them from the copy.
        val spans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
        val formatted = SpannableStringBuilder(spanned).apply {
            // Clearing removes all formatting from the HTML, such as bold, so only the link spans
            // added below remain.
            clearSpans()
        }

        for (span in spans) {
            // A URL with no registered handler gets a no-op, so it still looks like a link but
            // tapping it does nothing.
            val onClick = onClickMap[span.url] ?: {}
            formatted.setSpan(
                CustomUrlSpan(color, onClick),
                spanned.getSpanStart(span),
                spanned.getSpanEnd(span),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }

        return formatted
    }

    fun onLinkClick(url: String, onClick: () -> Unit): HtmlTextBuilder {
        // Registering the same URL again replaces the earlier handler.
        onClickMap[url] = onClick
        return this
    }

    class CustomUrlSpan(
        private val linkColor: Int,
        private val onClickAction: () -> Unit
    ) : ClickableSpan() {

        override fun onClick(widget: View) = onClickAction.invoke()

        /**
         * The link color passed in overrides the paint's default color, and the text is always
         * underlined.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
            ds.color = linkColor
        }
    }
}
