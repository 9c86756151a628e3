/*
 * Captures a handwritten signature on an Android view. Touch points are recorded as integer
 * strokes for the Signature result. The same points are also drawn as smoothed Bezier curves into
 * an offscreen bitmap, and onDraw copies that bitmap to the screen. onTouchEvent passes each
 * sample to addPointToCurrentStroke and to BezierCurveRenderer, which keeps the recent points
 * between calls and draws dots through DrawingCanvas, with CanvasSize setting widths from the
 * bitmap area and smoothed speed. DrawingCanvas also sums the drawn pixel length, and that length,
 * not the stroke list, decides emptiness for the listener. The view's public getters, setters and
 * methods throw unless called on the main thread.
 */
package com.zalsavel.payments.android.models.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import com.zalsavel.payments.android.payment.Signature
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

class SignatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Calls onChange only when an add or clear changes the size, so every add notifies while
     * clearing an empty list stays silent; toList returns a snapshot copy.
     */
    class ObservableMutableList<T>(private val onChange: () -> Unit) {
        private val list: MutableList<T> = mutableListOf()

        fun add(element: T) {
            val size = list.size
            list.add(element)
            if (size != list.size) onChange()
        }

        fun clear() {
            val size = list.size
            list.clear()
            if (size != list.size) onChange()
        }

        fun toList(): List<T> = list.toList()
    }

    /**
     * A touch sample in view pixels with its event time in milliseconds; the third and mid helpers
     * interpolate positions linearly and stamp the result with the given timestamp instead of
     * blending times.
     */
    data class Point(val x: Float, val y: Float, val timestamp: Long) {

        fun midPointTo(otherPoint: Point, timestamp: Long): Point = Point(
            x = (0.5f * x) + (0.5f * otherPoint.x),
            y = (0.5f * y) + (0.5f * otherPoint.y),
            timestamp = timestamp
        )

        fun firstThirdPointTo(otherPoint: Point, timestamp: Long): Point = Point(
            x = ((2f / 3f) * x) + ((1f / 3f) * otherPoint.x),
            y = ((2f / 3f) * y) + ((1f / 3f) * otherPoint.y),
            timestamp = timestamp
        )

        fun secondThirdPointTo(otherPoint: Point, timestamp: Long): Point = Point(
            x = ((1f / 3f) * x) + ((2f / 3f) * otherPoint.x),
            y = ((1f / 3f) * y) + ((2f / 3f) * otherPoint.y),
            timestamp = timestamp
        )

        /**
         * Distance divided by elapsed milliseconds, in pixels per millisecond, or -1 when both
         * timestamps are equal; e.g. 30 px over 10 ms gives 3.
         */
        fun velocity(start: Point): Float = (timestamp - start.timestamp)
                .takeIf { dt -> 0L != dt }
                ?.let { dt -> distance(start) / dt }
                ?: -1f

        private fun distance(start: Point): Float {
            val dx = x - start.x
            val dy = y - start.y

            return sqrt(((dx * dx) + (dy * dy)).toDouble()).toFloat()
        }
    }

    /**
     * bnMinus2 is the oldest and bn the newest of three consecutive samples. Example with bnMinus2
     * (0,0), bnMinus1 (3,0), bn (3,3): p1 is (2,0), p2 is (1,0), q1 is (3,1), and s, the midpoint
     * of p2 and q1, is (2,0.5). Derived points carry the curve timestamp, while velocity uses the
     * raw bn and bnMinus1 times.
     */
    data class BezierCurve(
        val bn: Point,
        val bnMinus1: Point,
        val bnMinus2: Point,
        val timestamp: Long
    ) {
        val p0 = bnMinus1
        val p3 = bnMinus2

        val p1 = bnMinus1.firstThirdPointTo(bnMinus2, timestamp)
        val p2 = bnMinus1.secondThirdPointTo(bnMinus2, timestamp)

        val q0 = bnMinus1
        val q3 = bn

        val q1 = bnMinus1.firstThirdPointTo(bn, timestamp)
        val s = p2.midPointTo(q1, timestamp)

        val velocity = bn.velocity(bnMinus1)
    }

    /**
     * Keeps the two previous samples and the previous segment end between calls; a stroke starts
     * with onTouchDown and ends with onTouchUp, which resets everything. Moves without a preceding
     * down never draw, because lastS stays null.
     */
    class BezierCurveRenderer {
        /**
         * Starts at the stroke width constant 3.0 but is used as a speed in pixels per millisecond
         * in the smoothing below.
         */
        private var lastVelocity = STROKE_INITIAL_WIDTH
        private var lastStrokeWidth = STROKE_INITIAL_WIDTH

        private var lastBnMinus2: Point? = null
        private var lastBnMinus1: Point? = null
        private var lastS: Point? = null

        fun onTouchDown(x: Float, y: Float, timestamp: Long) {
            val point = Point(x, y, timestamp)
            lastBnMinus1 = point
            lastS = point
        }

        fun onTouchMove(x: Float, y: Float, timestamp: Long, canvas: DrawingCanvas, paint: Paint) {
            val bn = Point(x, y, timestamp)
            val bnMinus2 = lastBnMinus2
            val bnMinus1 = lastBnMinus1
            val s = lastS

            // On the first move after a down lastBnMinus2 is still null, so nothing is drawn and
            // only the history shifts at the end.
            if (null != bnMinus2 && null != bnMinus1 && null != s) {
                val bezierCurve = BezierCurve(
                    bn = bn,
                    bnMinus1 = bnMinus1,
                    bnMinus2 = bnMinus2,
                    timestamp = System.currentTimeMillis()
                )

                // Averages the previous speed with the speed over the last two intervals (bnMinus2
                // to bn); a zero time gap yields -1, so the previous value is reused. Example:
                // lastVelocity 3 and 1 px/ms gives 2.
                val velocity = 0.5 * lastVelocity + 0.5 * (bn.velocity(bnMinus2).takeIf { it >= 0f }
                        ?: lastVelocity)
                val sVelocity = velocity.toFloat()

                // The width profile is picked from the bitmap area on every call; only the product
                // of the two arguments is used, so their order has no effect.
                val bnStrokeWidth = CanvasSize.from(canvas.width, canvas.height)
                    .strokeWidth(velocity = sVelocity)
                val sStrokeWidth = bnStrokeWidth
                val lastStrokeWidth = lastStrokeWidth
                // Holds the change from the previous width, spread linearly over the samples so
                // thickness varies smoothly along the segment.
                val strokeWidth = sStrokeWidth - lastStrokeWidth

                // Sample count follows the curve's own speed (bn against bnMinus1) and is at least
                // 20; e.g. 1.5 px/ms gives n = 60 and 61 samples.
                val n = max(1f, abs(2 * bezierCurve.velocity)) * 20
                // The curve runs from the previous segment end lastS to the new s with p1 and p2
                // as inner controls, so consecutive segments join without gaps.
                val bx0 = lastS!!.x
                val bx1 = bezierCurve.p1.x
                val bx2 = bezierCurve.p2.x
                val bx3 = bezierCurve.s.x

                val by0 = lastS!!.y
                val by1 = bezierCurve.p1.y
                val by2 = bezierCurve.p2.y
                val by3 = bezierCurve.s.y

                var currentX = 0f
                var currentY = 0f

                // Sample the cubic Bezier curve from the last point to the new midpoint
                val drawPoints = (0..n.toInt()).asSequence()
                    .map { i ->
                        val t = i / n
                        val tt = t * t
                        val ttt = tt * t

                        // Cubic Bezier in Bernstein form: u³P0 + 3u²tP1 + 3ut²P2 + t³P3 with u = 1
                        // − t.
                        val u = 1 - t
                        val uu = u * u
                        val uuu = uu * u

                        currentX = (uuu * bx0) +
                                (3f * uu * t * bx1) +
                                (3f * u * tt * bx2) +
                                (ttt * bx3)

                        currentY = (uuu * by0) +
                                (3f * uu * t * by1) +
                                (3f * u * tt * by2) +
                                (ttt * by3)

                        DrawingCanvas.DrawPoint(
                            x = currentX,
                            y = currentY,
                            stroke = lastStrokeWidth + t * strokeWidth
                        )
                    }.toList()

                // All samples are drawn first, then width, speed and segment end are stored for
                // the next call.
                canvas.drawPoints(drawPoints, paint)
                this.lastStrokeWidth = sStrokeWidth
                lastVelocity = sVelocity
                lastS = bezierCurve.s
            }

            // The history shifts on every move, including those that drew nothing.
            lastBnMinus2 = bnMinus1
            lastBnMinus1 = bn
        }

        fun onTouchUp() {
            lastVelocity = STROKE_INITIAL_WIDTH
            lastStrokeWidth = STROKE_INITIAL_WIDTH
            lastBnMinus2 = null
            lastBnMinus1 = null
            lastS = null
        }

        private companion object {
            const val STROKE_INITIAL_WIDTH = 3.0f
        }
    }

    /**
     * Larger surfaces get wider min and max widths and a larger velocityCompensation, so the same
     * speed yields a thicker line.
     */
    enum class CanvasSize(
        private val velocityCompensation: Float,
        private val maxStrokeWidth: Float,
        private val minStrokeWidth: Float,
        private val threshold: Float
    ) {
        Small(
            threshold = 0f,
            minStrokeWidth = 1f,
            maxStrokeWidth = 4f,
            velocityCompensation = 100f / 1000f
        ),
        Medium(
            threshold = 95_000f,
            minStrokeWidth = 2f,
            maxStrokeWidth = 5f,
            velocityCompensation = 200f / 1000f
        ),
        Large(
            threshold = 250_000f,
            minStrokeWidth = 2f,
            maxStrokeWidth = 8f,
            velocityCompensation = 1300f / 1000f
        ),
        Xlarge(
            threshold = 600_000f,
            minStrokeWidth = 3f,
            maxStrokeWidth = 11f,
            velocityCompensation = 2800f / 1000f
        );

        /**
         * Speed exactly 0 gives maxStrokeWidth; otherwise, with d = velocity /
         * velocityCompensation, the value 2·√(8/d) − (d/5)^9 is clamped to [min, max], so faster
         * strokes are thinner. Example: Xlarge at 2.8 px/ms has d = 1 and gives about 5.66; Small
         * at 0.1 px/ms also has d = 1 but clamps to 4.
         */
        fun strokeWidth(velocity: Float): Float = if (0f == velocity) maxStrokeWidth else {
            val d = (velocity / velocityCompensation).toDouble()
            (sqrt((8 * d) / d.pow(2.0)) * 2 - (d / 5f).pow(9.0)).toFloat()
        }.let { value -> max(min(value, maxStrokeWidth), minStrokeWidth) }

        companion object {
            /**
             * Keeps the last entry after Small whose threshold the area exceeds, so the largest
             * match wins; e.g. 1080×1920 = 2,073,600 gives Xlarge and 300×300 = 90,000 gives
             * Small. Small's threshold is never read.
             */
            fun from(height: Int, width: Int): CanvasSize = values().let { values ->
                var result = values.first()

                for (i in 1..values.lastIndex) {
                    values[i].takeIf { (height * width) > it.threshold }?.let { value ->
                        result = value
                    }
                }

                result
            }
        }
    }

    /**
     * Owns the offscreen ARGB_8888 bitmap and the Canvas that strokes are drawn into, plus the
     * running drawn length; width and height read 0 until configure runs.
     */
    class DrawingCanvas {

        class DrawPoint(val x: Float, val y: Float, val stroke: Float)

        private var bitmap: Bitmap? = null
        private var canvas: Canvas? = null
        private var drawnLength: Int = 0

        private fun clear(bitmap: Bitmap) {
            bitmap.eraseColor(Color.TRANSPARENT)
        }

        /**
         * Euclidean distance between floored coordinates, truncated to Int; e.g. (0.9,0.2) to
         * (3.1,4.7) floors to (0,0) and (3,4) and gives 5.
         */
        private fun distance(
            first: DrawPoint, point: DrawPoint
        ): Int = hypot(
            abs(floor(first.y.toDouble()) - floor(point.y.toDouble())),
            abs(floor(first.x.toDouble()) - floor(point.x.toDouble()))
        ).toInt()

        val width: Int get() = bitmap?.width ?: 0
        val height: Int get() = bitmap?.height ?: 0
        val length: Int get() = drawnLength
        val isValid: Boolean get() = null != canvas && bitmap?.takeIf { it.isRecycled.not() } != null

        /**
         * A matching size keeps the bitmap and only erases it, while a different size recycles it
         * and creates a blank one. drawnLength is untouched in every branch, so earlier drawing
         * still counts after a resize.
         */
        fun configure(width: Int, height: Int) {
            when {
                bitmap == null -> {
                    // No bitmap yet, one is created below
                }
                // The bitmap is replaced when either dimension changes.
                bitmap!!.width != width || bitmap!!.height != height -> {
                    bitmap!!.recycle()

                    bitmap = null
                    canvas = null
                }
                bitmap!!.width == width && bitmap!!.height == height -> {
                    bitmap!!.let { clear(it) }
                    return
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // onSizeChanged only calls configure with both dimensions above zero; createBitmap
            // rejects sizes of zero or less.
            canvas = bitmap?.let { Canvas(it) } ?: throw IllegalStateException()
        }

        fun drawOn(
            canvas: android.graphics.Canvas,
            left: Float, top: Float, paint: Paint
        ) {
            bitmap?.let { bitmap -> canvas.drawBitmap(bitmap, left, top, paint) }
        }

        /**
         * Each point becomes a round dot with its stroke as diameter, at least 1 px, and the
         * distances between consecutive points are added to drawnLength. The lazy sequence is
         * pulled through the drawing map once by zipWithNext and sum; without a Canvas nothing is
         * drawn and the length stays the same.
         */
        fun drawPoints(points: List<DrawPoint>, paint: Paint) {

            canvas?.let { canvas ->
                drawnLength += (points.asSequence()
                    .map { point ->
                        point.also {
                            // This changes the shared view paint, which keeps the last width
                            // afterwards.
                            paint.strokeWidth = max(1f, point.stroke)
                            canvas.drawPoint(point.x, point.y, paint)
                        }
                    }
                    .zipWithNext { first, point -> distance(first, point) }
                    .sum())
            }
        }

        fun clear() {
            drawnLength = 0
            bitmap?.let { clear(it) }
        }

        /**
         * Afterwards isValid is false and onDraw draws nothing until configure creates a new
         * bitmap.
         */
        fun release() {
            bitmap?.recycle()
            bitmap = null
            canvas = null
        }
    }

    /**
     * isEmpty comes from the drawn length, not from the number of committed strokes.
     */
    fun interface OnContentChangedListener {
        fun onChanged(isEmpty: Boolean)
    }

    /**
     * Each add, and a clear of a non-empty list, reports the current emptiness to the listener.
     */
    private val strokes: ObservableMutableList<List<Triple<Int, Int, Long>>> =
        ObservableMutableList { listener?.onChanged(isSignatureEmpty()) }
    /**
     * The stroke in progress; copied into strokes on up and discarded on cancel.
     */
    private val currentStroke: MutableList<Triple<Int, Int, Long>> = mutableListOf()

    private val drawingCanvas: DrawingCanvas = DrawingCanvas()
    private val renderer: BezierCurveRenderer = BezierCurveRenderer()
    /**
     * Uses colorPrimary, then colorAccent, if its contrast ratio against white is above 1.5,
     * otherwise the fixed fallback; it is resolved while paint is built during construction.
     */
    private val defaultColor: Int by lazy {
        val primary =
            obtainColor(android.R.attr.colorPrimary, 0xFF2265A9.toInt())
        val accent =
            obtainColor(android.R.attr.colorAccent, 0xFF2265A9.toInt())
        when {
            strokeColorHasContrast(primary) -> primary
            strokeColorHasContrast(accent) -> accent
            else -> 0xFF2265A9.toInt()
        }
    }
    /**
     * With round caps each drawPoint call paints a filled disc whose diameter is the current
     * stroke width.
     */
    private val paint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        isAntiAlias = true

        isFilterBitmap = true
        isDither = true

        color = defaultColor

        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 3f
    }
    /**
     * Scaled slop in pixels divided by density, e.g. 24 px at density 3 gives 8, then compared
     * directly with pixel distances.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop /
            context.resources.displayMetrics.density

    private var listener: OnContentChangedListener? = null

    /**
     * Only committed strokes are included; a stroke still being drawn is not.
     */
    val signature: Signature
        get() {
            assertMainThread()
            return Signature(strokes.toList())
        }

    /**
     * A new colour applies to points drawn afterwards; dots already in the bitmap keep theirs.
     */
    var color: Int
        @ColorInt get() {
            assertMainThread()
            return paint.color
        }
        set(@ColorInt value) {
            assertMainThread()
            paint.color = value
        }

    /**
     * The bitmap is erased before strokes.clear, so the listener, called only if strokes existed,
     * already sees an empty signature.
     */
    fun clear() {
        assertMainThread()
        drawingCanvas.clear()
        strokes.clear()
        currentStroke.clear()
        invalidate()
    }

    /**
     * A new listener is told the current state at once; setting the same instance again does
     * nothing, and null removes it without a call.
     */
    fun setOnContentChangedListener(listener: OnContentChangedListener?) {
        assertMainThread()
        if (this.listener != listener) {
            this.listener = listener
            listener?.onChanged(isSignatureEmpty())
        }
    }

    /**
     * Always wraps the lambda in a new listener and reports the current state immediately.
     */
    fun setOnContentChangedListener(onContentChanged: (isEmpty: Boolean) -> Unit) {
        assertMainThread()
        this.listener = OnContentChangedListener { isEmpty -> onContentChanged(isEmpty) }
            .also { listener -> listener.onChanged(isSignatureEmpty()) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        drawingCanvas.release()
    }

    /**
     * Nothing is drawn in the layout editor or while the bitmap is missing or recycled, for
     * instance after detaching.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        when {
            canvas == null || isInEditMode || drawingCanvas.isValid.not() -> {

                // nothing to do here
            }
            else -> drawingCanvas.drawOn(canvas, left = 0f, top = 0f, paint)
        }
    }

    /**
     * Zero-sized layouts are skipped, leaving any existing bitmap as it was.
     */
    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)

        when {

            width > 0 && height > 0 -> drawingCanvas.configure(width, height)
        }
    }

    /**
     * Disabled views defer to View; otherwise every event is consumed. event.action is compared
     * unmasked, so secondary-pointer actions land in the else branch.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean = when {
        isEnabled.not() || null == event -> super.onTouchEvent(event)
        else -> {
            var drawn = false

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Recorded and used to seed the renderer, but nothing is drawn until two moves
                    // follow.
                    addPointToCurrentStroke(x = event.x, y = event.y, timestamp = event.eventTime)
                    renderer.onTouchDown(x = event.x, y = event.y, timestamp = event.eventTime)
                    drawn = true
                }

                MotionEvent.ACTION_MOVE -> {
                    // Batched historical samples are replayed oldest first before the current
                    // position, so the stroke and the renderer both see points in time order.
                    for (index in 0 until event.historySize) {
                        val historicalX = event.getHistoricalX(index)
                        val historicalY = event.getHistoricalY(index)
                        val historicalTime = event.getHistoricalEventTime(index)

                        addPointToCurrentStroke(historicalX, historicalY, historicalTime)
                        renderer.onTouchMove(
                            x = historicalX,
                            y = historicalY,
                            timestamp = historicalTime,
                            canvas = drawingCanvas,
                            paint = paint
                        )
                    }

                    addPointToCurrentStroke(x = event.x, y = event.y, timestamp = event.eventTime)
                    renderer.onTouchMove(
                        x = event.x,
                        y = event.y,
                        timestamp = event.eventTime,
                        canvas = drawingCanvas,
                        paint = paint
                    )
                    drawn = true
                }

                // strokes.add always notifies, but a tap without moves draws nothing, so the
                // listener can still report empty.
                MotionEvent.ACTION_UP -> {
                    addPointToCurrentStroke(x = event.x, y = event.y, timestamp = event.eventTime)
                    strokes.add(currentStroke.toList())
                    currentStroke.clear()
                    renderer.onTouchUp()
                    drawn = true
                }

                // Dots already drawn for the cancelled stroke stay in the bitmap and in
                // drawnLength, and no redraw is requested.
                MotionEvent.ACTION_CANCEL -> {
                    currentStroke.clear()
                    renderer.onTouchUp()
                }

                else -> {
                    // nothing to do here
                }
            }

            if (drawn) invalidate()

            true
        }
    }

    /**
     * Reads one theme attribute and recycles the TypedArray even if getColor throws.
     */
    @ColorInt
    private fun obtainColor(attr: Int, @ColorInt defaultColor: Int): Int {
        val ta = context.obtainStyledAttributes(intArrayOf(attr))
        try {
            return ta.getColor(0, defaultColor)
        } finally {
            ta.recycle()
        }
    }

    private fun strokeColorHasContrast(@ColorInt color: Int): Boolean =
        ColorUtils.calculateContrast(color, Color.WHITE) > 1.5

    /**
     * Keeps a point when the stroke is empty or the point lies farther than touchSlop from the
     * last kept point, storing coordinates truncated to Int. Example with touchSlop 8: last
     * (100,100) and new (104.5,103) are 5.4 apart, so the new point is dropped. The renderer still
     * gets every sample, so the stored stroke is sparser than the drawn line.
     */
    private fun addPointToCurrentStroke(x: Float, y: Float, timestamp: Long) {
        val lastPoint = currentStroke.lastOrNull()
        val distance = lastPoint?.let { (lastX, lastY, _) ->
            val dx = x - lastX
            val dy = y - lastY

            sqrt((dx * dx + dy * dy).toDouble())
        }

        if (distance == null || distance > touchSlop) {
            currentStroke += Triple(x.toInt(), y.toInt(), timestamp)
        }
    }

    private fun assertMainThread() {
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            throw IllegalStateException("Must be called from main thread")
        }
    }

    /**
     * Empty means less than 5 dp of drawn length, converted to pixels; at density 2 the threshold
     * is 10 px.
     */
    private fun isSignatureEmpty(): Boolean = drawingCanvas.length <
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5f,
                resources.displayMetrics
            )
}
