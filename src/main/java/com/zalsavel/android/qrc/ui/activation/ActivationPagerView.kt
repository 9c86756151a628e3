/*
 * Combines a ViewPager2 and a dot indicator into one view. The constructor inflates the layout,
 * attaches the adapter, registers a page callback and wraps pager and adapter for the indicator.
 * setContent fills the adapter, then shows and binds the indicator only for more than one page.
 * The page callback refreshes the indicator's accessibility descriptions and forwards page changes
 * to a listener. The listener is tied to a lifecycle owner.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zalsavel.android.commons.accessibility.isFontScaleEnabled
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.observer.onDestroyed
import com.zalsavel.ui.components.pagerindicator.OttoPagerIndicator
import com.zalsavel.ui.extentions.isScreenReaderOn

internal class ActivationPagerView : ConstraintLayout {

    private var listener: Listener? = null
    private lateinit var pagerView: ViewPager2
    private lateinit var dotIndicator: OttoPagerIndicator
    private lateinit var pagerAdapter: ViewPagerAdapter
    private lateinit var dotIndicatorAdapter: ViewPagerWrapper

    interface Listener {
        fun onPageChanged(position: Int, isLastPage: Boolean)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        inflate(context, R.layout.activation_pager_view, this)

        pagerView = findViewById(R.id.activation_viewpager)
        dotIndicator = findViewById(R.id.activation_pager_indicator)
        pagerAdapter = ViewPagerAdapter()

        // Hidden until setContent knows how many pages there are.
        dotIndicator.visibility = View.INVISIBLE

        pagerView.adapter = pagerAdapter
        pagerView.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    updateContentDescription()

                    // Page changes are only reported when there is more than one page
                    if (pagerAdapter.itemCount > 1)
                        listener?.onPageChanged(
                            position = position,
                            isLastPage = position == pagerAdapter.itemCount - 1
                        )
                }
            }
        )

        dotIndicatorAdapter = ViewPagerWrapper(pagerView, pagerAdapter)

        // ViewPager2's first child is expected to be its internal RecyclerView; turning off its
        // overscroll removes the edge glow, and the type check skips this if the child differs.
        pagerView.getChildAt(0).apply {
            if (this is RecyclerView) {
                overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            }
        }

        setupConfiguration()
    }

    private fun setupConfiguration() {
        // Navigation arrows are hidden only when the resource flag is true and neither large font
        // scaling nor a screen reader is on, so those users keep the arrows.
        dotIndicator.setHideNavigationCta(
            hideNavigation = resources.getBoolean(R.bool.activation_hide_dot_indicator_cta) &&
                !isFontScaleEnabled(context) &&
                !isScreenReaderOn(context)
        )
    }

    private fun updateContentDescription() {
        // The position is 1-based for speech; for example, the first of three pages gives "1" and
        // "3".
        val active = (pagerView.currentItem + 1).toString()
        val max = pagerAdapter.itemCount.toString()
        dotIndicator.navRightContentDescription = context.getString(
            R.string.accessibility_dot_indicator_navigate_next_page,
            active,
            max
        )
        dotIndicator.navLeftContentDescription = context.getString(
            R.string.accessibility_dot_indicator_navigate_previous_page,
            active,
            max
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Font scale and resource values can change with configuration, so arrow visibility is
        // re-evaluated.
        setupConfiguration()
    }

    fun setContent(content: ActivationPagerContent) {
        pagerAdapter.setContent(content)
        dotIndicator.visibility = if (pagerAdapter.itemCount > 1) View.VISIBLE else View.INVISIBLE
        // Bound after the adapter is filled so the indicator sees the final page count.
        dotIndicator.setupWithViewPager(dotIndicatorAdapter)
        updateContentDescription()
    }

    fun setListener(owner: LifecycleOwner, block: Listener) {
        owner.lifecycle.onDestroyed {
            // Cleared only if it is still the same listener, so a newer listener registered by
            // another owner survives this owner's destruction.
            if (this.listener === block)
                this.listener = null
        }
        this.listener = block
    }
}
