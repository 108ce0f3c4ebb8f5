/*
 * Reuses the six-box entry but accepts only ASCII letters and digits, asks for a text keyboard and
 * shows each character itself.
 */
package com.prirevio.chat.wxapi

import android.content.Context
import android.text.InputType
import android.util.AttributeSet

/**
 * Boxes for a pick-up code of letters and digits, shown as typed; setContent pastes a whole code.
 */
class PasswordEnglish @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PassWordLayout(context, attrs) {
    interface PasswordListener : PassWordLayout.PasswordListener

    override val inputType = InputType.TYPE_CLASS_TEXT

    override fun accepts(c: Char) = c.isLetterOrDigit() && c.code < 128

    override fun shown(c: Char) = c.toString()

    /**
     * Clearing and then adding keeps at most the first six accepted characters of text. It fires
     * onChange, never onNull.
     */
    fun setContent(text: String) {
        removeAllPwd()
        add(text)
    }
}
