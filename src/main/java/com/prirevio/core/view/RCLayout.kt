/*
 * FrameLayout that draws its children into an offscreen layer finished by RCHelper.onClipDraw, and
 * can clip its whole drawing to the helper's mClipPath. Touch-downs outside mAreaRegion are
 * refused. Setters write into the helper and call invalidate, which refreshes the helper's region
 * before the redraw.
 */
package com.prirevio.core.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class RCLayout @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context!!, attrs, defStyleAttr) {
    private var mRCHelper = RCHelper().initAttrs(context, attrs)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mRCHelper.onSizeChanged(this, w, h)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The separate layer lets what onClipDraw draws act only on the children's pixels, and
        // restore then draws the result onto the canvas.
        canvas.saveLayer(mRCHelper.mLayer, null, Canvas.ALL_SAVE_FLAG)
        super.dispatchDraw(canvas)
        mRCHelper.onClipDraw(canvas)
        canvas.restore()
    }

    override fun draw(canvas: Canvas) {
        if (mRCHelper.mClipBackground) {
            canvas.save()
            canvas.clipPath(mRCHelper.mClipPath)
            super.draw(canvas)
            canvas.restore()
        } else {
            super.draw(canvas)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false for a down outside mAreaRegion means this view takes no part in
                // that gesture and gets none of its later events.
                return if (mRCHelper.mAreaRegion.contains(ev.x.toInt(), ev.y.toInt())) {
                    refreshDrawableState()
                    super.dispatchTouchEvent(ev)
                } else
                    false
            }
            MotionEvent.ACTION_UP -> refreshDrawableState()
            MotionEvent.ACTION_CANCEL -> {
                isPressed = false
                refreshDrawableState()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setClipBackground(clipBackground: Boolean) {
        mRCHelper.mClipBackground = clipBackground
        invalidate()
    }

    fun setRoundAsCircle(roundAsCircle: Boolean) {
        mRCHelper.mRoundAsCircle = roundAsCircle
        invalidate()
    }

    fun setRadius(
        topLeftRadius: Float,
        topRightRadius: Float,
        bottomLeftRadius: Float,
        bottomRightRadius: Float
    ) {
        // Each radius fills two adjacent slots, e.g. setRadius(8f, 0f, 0f, 0f) leaves radii as [8,
        // 8, 0, 0, 0, 0, 0, 0].
        mRCHelper.radii[0] = topLeftRadius;
        mRCHelper.radii[1] = topLeftRadius;
        mRCHelper.radii[2] = topRightRadius;
        mRCHelper.radii[3] = topRightRadius;
        mRCHelper.radii[4] = bottomLeftRadius;
        mRCHelper.radii[5] = bottomLeftRadius;
        mRCHelper.radii[6] = bottomRightRadius;
        mRCHelper.radii[7] = bottomRightRadius;
        invalidate()
    }

    fun setStrokeWidth(strokeWidth: Int) {
        mRCHelper.mStrokeWidth = strokeWidth
        invalidate()
    }

    fun setStrokeColor(strokeColor: Int) {
        mRCHelper.mStrokeColor = strokeColor
        invalidate()
    }

    override fun invalidate() {
        // If invalidate runs before mRCHelper is assigned, such as during superclass construction,
        // this check skips refreshRegion.
        @Suppress("SENSELESS_COMPARISON")
        if (mRCHelper != null) mRCHelper.refreshRegion(this)
        super.invalidate()
    }
}
