/*
 * Wraps a Material bottom sheet so that one call inflates a layout and shows it, and further calls
 * look up or wire views inside it. show(resId) has to come first, because the lookup and click
 * helpers search the content it sets.
 */
package com.prirevio.core.util

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prirevio.core.R

class BottomDialog(c: Context) : BottomSheetDialog(c) {
    /**
     * Sets the content and shows the dialog before touching the window, then makes the sheet
     * container's background transparent and applies the adjust soft-input mode. Returns this so
     * calls can be chained.
     */
    fun show(@LayoutRes resId: Int): BottomDialog {
        setContentView(resId)
        show()
        window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
        return this
    }

    fun click(ids: IntArray, listener: (dialog: BottomDialog, viewId: Int) -> (Unit)) {
        ids.forEach {
            // Each view that is found gets a listener that receives this dialog and the clicked
            // view's id. Ids missing from the content are skipped.
            delegate.findViewById<View>(it)?.setOnClickListener { listener(this, it.id) }
        }
    }

    /**
     * The JvmName keeps this vararg overload's JVM signature apart from the IntArray one.
     */
    @JvmName("clickIds")
    fun click(vararg ids: Int, listener: (dialog: BottomDialog, viewId: Int) -> Unit) = click(ids, listener)

    /**
     * Each lookup returns null when the content has no view with that id.
     */
    fun findTxt(@IdRes id: Int): TextView? = delegate.findViewById(id)
    fun findImg(@IdRes id: Int): ImageView? = delegate.findViewById(id)
    fun findBtn(@IdRes id: Int): Button? = delegate.findViewById(id)
    fun find(@IdRes id: Int): View? = delegate.findViewById(id)

}
