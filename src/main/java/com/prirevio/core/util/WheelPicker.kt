/*
 * A self-drawn single-column picker with no scroller or fling. Touch input changes
 * currentPosition, and every change of currentPosition or dataList redraws the view. onDraw lays
 * rows out from the middle of the view at one itemHeight each. A drag moves the selection by whole
 * rows measured from the touch-down point. A short tap instead jumps by the row distance from the
 * centre. Its default data is the burn-after-reading list in the companion object.
 */
package com.prirevio.core.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * A vertical picker: the item at currentPosition is drawn large in the middle, its neighbours
 * smaller above and below, and dragging moves the selection one row per item height.
 */
class WheelPicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Burn-after-reading retention in seconds, 0 being off, and the label of each value.
         */
        val timeInt: List<Int> = listOf(0, 10, 30, 60, 300, 1800, 3600, 86400)
        /**
         * Index-aligned with timeInt: position 3 reads "1分钟" and stands for 60 seconds.
         */
        val mDataList: List<String> = listOf("关闭", "10秒", "30秒", "1分钟", "5分钟", "30分钟", "1小时", "1天")
    }

    var dataList: List<String> = mDataList
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The setter does not clamp; touch handling keeps the value within dataList, but a caller
     * setting it directly must do the same.
     */
    var currentPosition: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private val visibleCount = 5
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val density = resources.displayMetrics.density
    private var downY = 0f
    private var downPosition = 0

    private val itemHeight: Float
        get() = if (height > 0) height.toFloat() / visibleCount else 40 * density

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The preferred height is five 40 dp rows, which the parent's spec may change.
        val h = resolveSize((40 * density * visibleCount).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        for (i in dataList.indices) {
            // With currentPosition 2 and 40 px rows, item 0 sits 80 px above the centre and item 4
            // sits 80 px below it.
            val y = centerY + (i - currentPosition) * itemHeight
            // Rows more than one row beyond the top or bottom edge are skipped.
            if (y < -itemHeight || y > height + itemHeight) continue
            val selected = i == currentPosition
            paint.color = if (selected) Color.parseColor("#333333") else Color.parseColor("#999999")
            paint.textSize = (if (selected) 18 else 15) * density
            // Shifting the baseline by half of descent plus ascent centres the text on y.
            canvas.drawText(dataList[i], width / 2f, y - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                downPosition = currentPosition
                // Stops a scrolling parent from taking the vertical drag away from the picker.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Moving the finger up gives a positive count and later items; for example downY
                // 300, y 215 and 40 px rows give 85 / 40 = 2.125, rounded to 2.
                val rows = ((downY - event.y) / itemHeight).roundToInt()
                // coerceAtLeast(0) keeps the range valid when dataList is empty, so the position
                // stays 0.
                currentPosition = (downPosition + rows).coerceIn(0, (dataList.size - 1).coerceAtLeast(0))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A tap without a drag selects the row that was touched.
                if (kotlin.math.abs(event.y - downY) < itemHeight / 4) {
                    // The offset is measured from the centre; in a 200 px view with 40 px rows, a
                    // tap at y 30 gives (30 − 100) / 40 = −1.75, rounded to −2, so the selection
                    // moves two rows up.
                    val rows = ((event.y - height / 2f) / itemHeight).roundToInt()
                    currentPosition = (currentPosition + rows).coerceIn(0, (dataList.size - 1).coerceAtLeast(0))
                }
                // Reports the gesture as a click so that click listeners and accessibility see it.
                performClick()
            }
        }
        // Claiming every event is needed to keep receiving the MOVE and UP events of the same
        // gesture.
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }
}
