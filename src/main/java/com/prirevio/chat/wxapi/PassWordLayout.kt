/*
 * Makes the layout itself act as a text editor, so the keyboard's commits and key presses reach it
 * through its input connection and onKeyDown. Both routes end in add or delete, which change
 * content, redraw the boxes through refresh and notify the listener. Subclasses choose the
 * keyboard, the accepted characters and what each box shows.
 */
package com.prirevio.chat.wxapi

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Six boxes for the pay password. A click opens the keyboard; each digit fills the next box and
 * shows a dot, delete clears the last one; the listener hears every change and the full entry.
 */
open class PassWordLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * onNull fires only when delete empties the entry. onChange follows every add and any other
     * delete. onFinished follows an add that leaves the entry full.
     */
    interface PasswordListener {
        fun onNull()
        fun onChange(pwd: String?)
        fun onFinished(pwd: String?)
    }

    private var listener: PasswordListener? = null
    private val content = StringBuilder()
    protected open val inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD

    val passString: String
        get() = content.toString()

    init {
        orientation = HORIZONTAL
        // Both flags let the click handler's requestFocus succeed, which the keyboard and key
        // events need.
        isFocusable = true
        isFocusableInTouchMode = true
        repeat(LENGTH) {
            addView(TextView(context).apply {
                gravity = Gravity.CENTER
                setTextColor(Color.BLACK)
                setBackgroundColor(Color.parseColor("#EEEEEE"))
                textSize = 20f
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { setMargins(4, 4, 4, 4) })
        }
        setOnClickListener {
            requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun setPasswordListener(listener: PasswordListener) {
        this.listener = listener
    }

    /**
     * Clears without notifying the listener.
     */
    fun removeAllPwd() {
        content.setLength(0)
        refresh()
    }

    /** Takes a typed character; false when it isn't one this entry accepts. */
    protected open fun accepts(c: Char) = c in '0'..'9'

    protected open fun shown(c: Char) = "●"

    /**
     * Rejected characters are dropped and anything past six is cut off: with "12345" typed,
     * add("678") keeps only the 6, then onChange and onFinished get "123456". onChange fires even
     * when nothing was added, and onFinished fires again on each add while the entry is full.
     */
    fun add(text: String) {
        text.filter { accepts(it) }.forEach {
            if (content.length < LENGTH) content.append(it)
        }
        refresh()
        listener?.onChange(passString)
        if (content.length == LENGTH) listener?.onFinished(passString)
    }

    private fun delete() {
        if (content.isEmpty()) return
        content.setLength(content.length - 1)
        refresh()
        if (content.isEmpty()) listener?.onNull() else listener?.onChange(passString)
    }

    private fun refresh() {
        for (i in 0 until LENGTH) {
            (getChildAt(i) as TextView).text = if (i < content.length) shown(content[i]) else ""
        }
    }

    /**
     * Needed for the input method to open a keyboard for this view.
     */
    override fun onCheckIsTextEditor() = true

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        outAttrs.inputType = inputType
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE
        return object : BaseInputConnection(this, false) {
            /**
             * Everything the keyboard commits, whether one digit or a pasted run, goes through
             * add.
             */
            override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean {
                add(text.toString())
                return true
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Delete is consumed even when there is nothing to remove.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            delete()
            return true
        }
        val c = event.unicodeChar.toChar()
        if (accepts(c)) {
            add(c.toString())
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        const val LENGTH = 6
    }
}
