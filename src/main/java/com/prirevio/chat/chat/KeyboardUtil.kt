/*
 * Shows, hides and detects the soft keyboard through the platform InputMethodManager. Detection
 * measures how much of the window the visible display frame leaves uncovered.
 */
package com.prirevio.chat.chat

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Soft keyboard helpers for screens and dialogs.
 */
object KeyboardUtil {

    /**
     * The keyboard counts as shown when it covers more than a quarter of the window.
     */
    fun isShownKeyBoard(activity: Activity?): Boolean {
        val decorView = activity?.window?.decorView ?: return false
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        // Example: a 2000 px decor view whose visible frame ends at 1200 leaves 800 px covered.
        // That is more than the 500 px threshold, so the keyboard counts as shown.
        return decorView.height - rect.bottom > decorView.height / 4
    }

    /**
     * Hides the keyboard of the focused view, if any.
     */
    fun closeInputKeyboard(activity: Activity?) {
        // With no focused view nothing is hidden, because the window token comes from that view.
        val view = activity?.currentFocus ?: return
        hideSoftKeyboard(activity, view)
    }

    fun showInputKeyboard(activity: Activity, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftKeyboard(activity: Activity, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard whether it was opened implicitly or explicitly.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
