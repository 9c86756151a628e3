/*
 * Draws a row of arrow, dots, arrow that mirrors a Pager. setupWithViewPager stores the pager,
 * listens for its page changes, builds one dot per page and marks the current page. The arrows
 * move the pager by one page within 0 to pageCount - 1. The pager's listener then repaints the
 * dots through select. Before setup, taps on the arrows do nothing because pager is null.
 */
package com.zalsavel.ui.components.pagerindicator

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Dots telling which page of a pager is shown, between "previous" and "next" arrows that change
 * the page. The arrows can be hidden, and are described for screen readers by
 * [navLeftContentDescription] / [navRightContentDescription].
 */
class OttoPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** The pager the dots follow. */
    interface Pager {
        val pageCount: Int
        var currentPage: Int

        fun addOnPageChangedListener(listener: (Int) -> Unit)
    }

    private val navLeft = TextView(context).apply { text = "‹" }
    private val navRight = TextView(context).apply { text = "›" }
    private val dots = LinearLayout(context)
    private var pager: Pager? = null

    var navLeftContentDescription: CharSequence?
        get() = navLeft.contentDescription
        set(value) {
            navLeft.contentDescription = value
        }

    var navRightContentDescription: CharSequence?
        get() = navRight.contentDescription
        set(value) {
            navRight.contentDescription = value
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(navLeft)
        addView(dots)
        addView(navRight)
        // On page 0 a tap on the left arrow does nothing; the right arrow likewise stops at
        // pageCount - 1.
        navLeft.setOnClickListener { pager?.let { if (it.currentPage > 0) it.currentPage -= 1 } }
        navRight.setOnClickListener { pager?.let { if (it.currentPage < it.pageCount - 1) it.currentPage += 1 } }
    }

    fun setHideNavigationCta(hideNavigation: Boolean) {
        val visibility = if (hideNavigation) View.GONE else View.VISIBLE
        navLeft.visibility = visibility
        navRight.visibility = visibility
    }

    fun setupWithViewPager(pager: Pager) {
        this.pager = pager
        // Each call adds another listener to the pager. Every page change repaints the dots.
        pager.addOnPageChangedListener { select(it) }
        dots.removeAllViews()
        // The dot size is 8dp in pixels. For example, density 2 gives 16px dots with 8px margins
        // on each side, so each dot takes 32px of width.
        val size = (8 * resources.displayMetrics.density).toInt()
        repeat(pager.pageCount) {
            dots.addView(ImageView(context), LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        // Paints the dots for the page shown right now, without waiting for a change.
        select(pager.currentPage)
    }

    /** The current page's dot is dark, the others light. */
    private fun select(page: Int) {
        // Every call gives each dot a new oval drawable. A page outside 0 to childCount - 1 leaves
        // every dot light.
        for (i in 0 until dots.childCount) {
            (dots.getChildAt(i) as ImageView).setImageDrawable(GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == page) DOT_SELECTED else DOT_DEFAULT)
            })
        }
    }

    private companion object {
        const val DOT_SELECTED = 0xFF1565C0.toInt()
        const val DOT_DEFAULT = 0xFFBDBDBD.toInt()
    }
}
