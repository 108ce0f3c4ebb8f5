/*
 * Keeps the shape state of a rounded layout. onSizeChanged must run first: it sets the full-view
 * rectangle and builds the clip path and touch region from the padded area and the corner radii.
 * refreshRegion must be called again whenever radii, mRoundAsCircle or the padding change.
 * onClipDraw then paints the optional stroke along that path and erases everything outside it.
 * mAreaRegion stays in step with mClipPath, so the area that takes touches matches what is drawn.
 */
package com.prirevio.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * Shape state of RCLayout: a rounded-rectangle (or circle) clip over the padded area, the touch
 * region that matches it and an optional stroke along its edge.
 */
class RCHelper {
    /**
     * Corner radii as x/y pairs in RCLayout.setRadius order: top left, top right, bottom left,
     * bottom right.
     */
    val radii = FloatArray(8)
    /**
     * Rebuilt by refreshRegion; holds either a circle or a rounded rectangle.
     */
    val mClipPath = Path()
    /**
     * The same shape as mClipPath in integer pixels, kept for hit testing.
     */
    val mAreaRegion = Region()
    /**
     * The whole view rectangle, including padding; onClipDraw erases the part of it that lies
     * outside the path.
     */
    val mLayer = RectF()
    var mClipBackground = false
    var mRoundAsCircle = false
    /**
     * 0 means no stroke is drawn.
     */
    var mStrokeWidth = 0
    var mStrokeColor = Color.WHITE
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The layout sets its shape through RCLayout's setters; no XML attribute is read, so every
     * shape starts square with no stroke.
     */
    fun initAttrs(context: Context?, attrs: AttributeSet?): RCHelper {
        return this
    }

    fun onSizeChanged(view: View, w: Int, h: Int) {
        // mLayer is set before refreshRegion, which reads only the view's size and padding.
        mLayer.set(0f, 0f, w.toFloat(), h.toFloat())
        refreshRegion(view)
    }

    fun refreshRegion(view: View) {
        val area = RectF(
            view.paddingLeft.toFloat(), view.paddingTop.toFloat(),
            (view.width - view.paddingRight).toFloat(), (view.height - view.paddingBottom).toFloat()
        )
        mClipPath.reset()
        if (mRoundAsCircle) {
            // The circle fits the shorter side; an area of 200 × 120 gives a circle of radius 60
            // at its centre.
            mClipPath.addCircle(area.centerX(), area.centerY(), min(area.width(), area.height()) / 2, Path.Direction.CW)
        } else {
            // Path takes the corners clockwise, so the bottom pair is swapped.
            val clockwise = floatArrayOf(radii[0], radii[1], radii[2], radii[3], radii[6], radii[7], radii[4], radii[5])
            mClipPath.addRoundRect(area, clockwise, Path.Direction.CW)
        }
        // The clip region limits the result to the padded rectangle.
        mAreaRegion.setPath(mClipPath, Region(area.left.toInt(), area.top.toInt(), area.right.toInt(), area.bottom.toInt()))
    }

    /**
     * Draws the stroke, then clears every pixel of the layer outside the clip path.
     */
    fun onClipDraw(canvas: Canvas) {
        if (mStrokeWidth > 0) {
            mPaint.xfermode = null
            mPaint.style = Paint.Style.STROKE
            // Half of the stroke falls outside the path and is cleared below.
            mPaint.strokeWidth = mStrokeWidth * 2f
            mPaint.color = mStrokeColor
            canvas.drawPath(mClipPath, mPaint)
        }
        // The outside is the full layer minus the clip path.
        val outside = Path()
        outside.addRect(mLayer, Path.Direction.CW)
        outside.op(mClipPath, Path.Op.DIFFERENCE)
        // CLEAR turns the pixels it covers fully transparent, removing both content and outer
        // stroke outside the shape.
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        mPaint.style = Paint.Style.FILL
        canvas.drawPath(outside, mPaint)
        // The mode is reset so that later strokes with this paint draw normally.
        mPaint.xfermode = null
    }
}
