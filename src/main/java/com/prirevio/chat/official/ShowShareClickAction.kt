/*
 * Handles the share sheet: tv2, tv3 and cancel all just close it, and any other id is ignored.
 */
package com.prirevio.chat.official

import com.prirevio.chat.R
import com.prirevio.core.util.BottomDialog

internal object ShowShareClickAction: Function2<BottomDialog, Int, Unit> {
    override fun invoke(d: BottomDialog, v: Int) {
        when (v) {
            R.id.tv2 -> {
                d.dismiss()
            }
            R.id.tv3 -> {
                d.dismiss()
            }
            R.id.tvCancel -> {
                d.dismiss()
            }
        }
    }

}
