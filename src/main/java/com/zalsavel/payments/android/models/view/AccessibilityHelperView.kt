/*
 * Lets touch gestures on this invisible overlay select and click views under it. On the first
 * ACTION_DOWN after a layout, it scans the subtree of the nearest View ancestor. Siblings are
 * ordered by z and visited top-most first, and each clickable or described view is recorded with
 * its bounds mapped into the coordinates of this view's parent. Moves past the touch slop select
 * the first recorded rect under the finger, vibrate for clickable views and have the delegate
 * speak the description. A double tap seen by the GestureDetector clicks the selection, and the
 * entrance-mode flags, toggled by pointer counts, decide whether moves may change it.
 */
package com.zalsavel.payments.android.models.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewParent

import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityDelegate
import com.torlatro.android.sdk.core.context.KeyTag
import com.torlatro.android.sdk.core.context.TorlatroGlobalContext

import kotlin.math.abs

/*
 * An invisible view placed on top of the views that should be accessible. It intercepts touches:
 * - moving over a view selects it and announces its content description
 * - a double tap clicks the selected view
 */
class AccessibilityHelperView : View {

    /**
     * The delegate is fetched from the global context only when a description is first announced.
     */
    private val accessibilityDelegateLazy = lazy { TorlatroGlobalContext.get(KeyTag(PaymentsAccessibilityDelegate::class.java), null) }
    private val accessibilityDelegate: PaymentsAccessibilityDelegate by accessibilityDelegateLazy

    /**
     * Rebuilt on the next ACTION_DOWN whenever isClickablesDirty is set, which onLayout does.
     */
    private val clickables = mutableListOf<ClickableItem>()
    private var isClickablesDirty = true

    private var selectedView: View? = null

    /**
     * isInEntranceMode gates whether moves change the selection; cleanOnNone lets one move over
     * empty space clear the selection, and is dropped once anything is selected.
     */
    private var isInEntranceMode = false
    private var cleanOnNone = false

    /**
     * Point of the last down or selection. Selection only changes once x or y moves touchSlop or
     * more from it: with a slop of 8 and a start of (100,100), (105,107) is ignored but (109,100)
     * is checked.
     */
    private var startX = -1F
    private var startY = -1F

    private var touchSlop = 0

    private val listener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            val view = selectedView ?: return false
            // The selection is consumed here, so a second double tap does nothing until a move
            // selects again.
            selectedView = null
            return if (view.isEnabled && view.isClickable) {
                view.performClick()
                true
            } else {
                false
            }
        }
    }

    private lateinit var gestureDetector: GestureDetector

    private fun init(context: Context) {
        gestureDetector = GestureDetector(context, listener)
        gestureDetector.setIsLongpressEnabled(false)

        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    private fun mapRectFromViewToParent(view: View, rect: RectF) {
        val matrix = view.matrix

        // The view's matrix works around its own origin, so the rect is shifted there,
        // transformed, then shifted back into parent coordinates.
        rect.offset(-view.left.toFloat(), -view.top.toFloat())
        matrix.mapRect(rect)
        rect.offset(view.left.toFloat(), view.top.toFloat())

        var parent = view.parent
        // Each ancestor below this view's parent removes its scroll, applies its own transform and
        // adds its position; the walk also stops at a non-View parent.
        while (parent is View && parent != this.parent) {
            val parentView: View = parent
            rect.offset(-parentView.scrollX.toFloat(), -parentView.scrollY.toFloat())
            parentView.matrix.mapRect(rect)
            rect.offset(parentView.left.toFloat(), parentView.top.toFloat())
            parent = parentView.parent
        }
    }

    private fun addViewIfPossible(view: View): Boolean {
        if (view == this) return false

        // Skipped views still have their children searched by findClickableViews.
        if (!view.isClickable && view.contentDescription.isNullOrEmpty()) return false

        val rect = RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
        mapRectFromViewToParent(view, rect)

        clickables.add(ClickableItem(view, rect))
        return true
    }

    private fun buildOrderedChildList(viewGroup: ViewGroup, into: MutableList<View>) {
        val childrenCount = viewGroup.childCount

        if (childrenCount == 1) {
            into.add(viewGroup.getChildAt(0))
            return
        }

        // Insertion sort by z: a child goes after every earlier one with z not above its own, so
        // equal z keeps child order; z values 0, 2, 1 end as 0, 1, 2.
        for (i in 0 until childrenCount) {
            val child = viewGroup.getChildAt(i)
            val childZ = child.z
            var j = i
            while (j > 0 && into[j - 1].z > childZ) {
                j--
            }
            into.add(j, child)
        }
    }

    private fun findClickableViews(view: View) {
        // An added view's descendants are not scanned, so the whole group acts as one item.
        if (addViewIfPossible(view))
            return
        val viewGroup = view as? ViewGroup ?: return

        if (viewGroup.childCount <= 0)
            return

        val children = mutableListOf<View>()

        buildOrderedChildList(viewGroup, children)

        // Reversed so higher z, and later children on ties, are recorded first; firstOrNull in
        // selectHoveredClickable then picks the top-most hit.
        children.reversed().forEach { findClickableViews(it) }
    }

    private fun selectHoveredClickable(x: Float, y: Float) {
        if (abs(startX - x) < touchSlop && abs(startY - y) < touchSlop)
            return

        // Visibility is checked here, at touch time, because the scan records hidden views too.
        val clickable = clickables.firstOrNull { it.rect.contains(x, y) && it.view.visibility == View.VISIBLE }
        if (clickable == null && cleanOnNone) {
            cleanOnNone = false
            selectedView = null

        } else if (clickable != null && clickable.view != selectedView) {
            selectedView = clickable.view
            cleanOnNone = false
            startX = x
            startY = y

            if (clickable.view.isClickable)
                // The flags make the vibration happen even when haptics are turned off in settings
                // or on the view.
                performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING or HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING)

            if (!clickable.view.contentDescription.isNullOrEmpty())
                accessibilityDelegate.say(clickable.view.id, clickable.view.contentDescription)
        }
    }

    private fun onActionDown(motionEvent: MotionEvent): Boolean {
        if (isClickablesDirty) {
            clickables.clear()

            var parent: ViewParent? = this.parent
            // Non-View parents such as the view root are skipped to reach a View to scan.
            while (parent != null && parent !is View) {
                parent = parent.parent
            }
            if (parent != null) {
                findClickableViews(parent as View)
            }

            postInvalidate()

            isClickablesDirty = false
        }

        isInEntranceMode = true
        cleanOnNone = true
        // With startX/startY equal to the down point, the call below returns at the slop check
        // unless touchSlop is 0, so selection starts only on moves.
        startX = motionEvent.x
        startY = motionEvent.y

        selectHoveredClickable(motionEvent.x, motionEvent.y)

        // Returning true on down keeps the following events of the gesture coming to this view.
        return true
    }

    private fun onActionUp(motionEvent: MotionEvent): Boolean {
        isInEntranceMode = false
        return false
    }

    private fun onActionPointerDown(motionEvent: MotionEvent): Boolean {
        if (motionEvent.pointerCount > 1) {
            // A second finger suspends selection by moves.
            isInEntranceMode = false
        }
        return false
    }

    private fun onActionPointerUp(motionEvent: MotionEvent): Boolean {
        // pointerCount still counts the lifting finger, so 2 means one finger remains; selection
        // resumes, but empty space no longer clears it.
        if (motionEvent.pointerCount == 2) {
            isInEntranceMode = true
            cleanOnNone = false
        }
        return false
    }

    private fun onActionMove(motionEvent: MotionEvent): Boolean {
        if (!isInEntranceMode) return false

        selectHoveredClickable(motionEvent.x, motionEvent.y)
        return false
    }

    @Suppress("UNUSED_PARAMETER")
    override fun draw(canvas: Canvas) {
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        isClickablesDirty = true
    }

    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        motionEvent ?: return false

        // Every event goes to the detector first so it can recognise double taps.
        gestureDetector.onTouchEvent(motionEvent)

        return when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> onActionDown(motionEvent)
            MotionEvent.ACTION_MOVE -> onActionMove(motionEvent)
            MotionEvent.ACTION_UP -> onActionUp(motionEvent)
            MotionEvent.ACTION_POINTER_DOWN -> onActionPointerDown(motionEvent)
            MotionEvent.ACTION_POINTER_UP -> onActionPointerUp(motionEvent)
            else -> false
        }
    }

}
