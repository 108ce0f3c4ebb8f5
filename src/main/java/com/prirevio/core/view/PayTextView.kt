/*
 * Draws a centred dot instead of the text whenever the box holds any character.
 */
package com.prirevio.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One box of the payment password: a typed digit is drawn as a dot, never as the digit.
 */
class PayTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val dot = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        // super.onDraw is never called, so the real character is never drawn, and an empty box
        // shows nothing.
        if (text.isNullOrEmpty()) return
        dot.color = currentTextColor
        // The dot has a 5 dp radius and takes the text colour, so setTextColor recolours it.
        canvas.drawCircle(width / 2f, height / 2f, 5 * resources.displayMetrics.density, dot)
    }
}
