/*
 * Wraps an inflated bottom-sheet layout that holds caller-supplied header and content views, and
 * binds to its own BottomSheetBehavior once attached to a window. As the sheet slides, the drag
 * indicator and shadow fade in toward the collapsed state. As the content scrolls, the divider
 * crossfades into its shadow over the first 40dp. Tapping the header toggles between expanded and
 * collapsed, and the registered Listener hears each expansion.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.observer.onDestroyed
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ActivationBottomSheetView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle){

    private val bottomSheetHeaderContainer: ViewGroup
    private val bottomSheetShadow: View
    private val bottomSheetDivider: View
    private val bottomSheetDividerShadow: View
    private val bottomSheetDragIndicator: View
    private val bottomSheetRoot: View
    private val bottomSheetHeaderClickArea: View
    /**
     * Assigned only in onAttachedToWindow; the header click handler reads it, so the view must be
     * attached before any tap.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private val bottomSheetScrollView: NestedScrollView

    private var listener: Listener? = null

    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        private val interpolator = FastOutSlowInInterpolator()
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // slideOffset is 1 when expanded and 0 when collapsed, so at 0.25 the eased input is
            // 0.75; hiding offsets go below 0 and clamp to 1.
            val interpolateFactor = interpolator.getInterpolation(max(0f, min(1f, abs(1 - slideOffset))))
            bottomSheetDragIndicator.alpha = interpolateFactor
            bottomSheetShadow.alpha = interpolateFactor
        }
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                // Only expansion is reported; every other state is ignored.
                BottomSheetBehavior.STATE_EXPANDED -> listener?.onBottomSheetExpanded()
            }
        }
    }

    private val scrollViewOnScrollChangeListener = object : NestedScrollView.OnScrollChangeListener {
        // 40dp converted with the system density, e.g. 80 px at density 2.
        private val topZone = (40 * Resources.getSystem().displayMetrics.density).toInt()
        private val interpolator = FastOutSlowInInterpolator()
        override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // With an 80 px zone, scrollY 40 gives 0.5 before easing; any scroll past the zone
            // clamps to 1, hiding the divider and showing its shadow fully.
            val interpolateFactor = interpolator.getInterpolation(max(0f, min(1f, abs(scrollY / topZone.toFloat()))))
            bottomSheetDividerShadow.alpha = interpolateFactor
            bottomSheetDivider.alpha = 1 - interpolateFactor
        }
    }

    init {
        inflate(context, R.layout.activation_bottom_sheet_view, this)
        bottomSheetHeaderContainer = findViewById(R.id.activation_bottom_sheet_header_container)
        bottomSheetShadow = findViewById(R.id.activation_fragment_bottom_sheet_shadow)
        bottomSheetDivider = findViewById(R.id.activation_bottom_sheet_content_divider)
        bottomSheetDividerShadow = findViewById(R.id.activation_bottom_sheet_content_divider_shadow)
        bottomSheetDragIndicator = findViewById(R.id.activation_bottom_sheet_content_drag_indicator)
        bottomSheetRoot = findViewById(R.id.activation_bottom_sheet_content_root)
        bottomSheetHeaderClickArea = findViewById(R.id.activation_bottom_sheet_header_click_area)
        bottomSheetScrollView = findViewById(R.id.activation_bottom_sheet_scroll_view)
        bottomSheetScrollView.setOnScrollChangeListener(scrollViewOnScrollChangeListener)
        bottomSheetHeaderClickArea.setOnClickListener {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // BottomSheetBehavior.from throws unless this view's layout params are CoordinatorLayout
        // params carrying a BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(this)
        // When collapsed, the sheet shows only the header's height.
        bottomSheetBehavior.peekHeight = resources.getDimensionPixelSize(R.dimen.qrc_activation_header_height)
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)
    }

    fun setContentView(view: View) {
        // NestedScrollView allows a single direct child, so a second call throws.
        bottomSheetScrollView.addView(view)
    }

    fun setHeaderView(view: View) {
        bottomSheetHeaderContainer.addView(view)
    }

    interface Listener {
        fun onBottomSheetExpanded()
    }

    fun setListener(owner: LifecycleOwner, block: Listener) {
        // Clears the listener on destroy only if it is still this block, so a newer listener set
        // by another owner survives.
        owner.lifecycle.onDestroyed { if (listener === block) listener = null }
        listener = block
    }
}
