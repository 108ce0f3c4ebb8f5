/*
 * Closes the password sheet when the close button is clicked; clicks on any other registered view
 * are ignored.
 */
package com.prirevio.chat.official

import com.prirevio.chat.R
import com.prirevio.core.util.BottomDialog

internal object ShowPasswordClickAction: Function2<BottomDialog, Int, Unit> {
    override fun invoke(d: BottomDialog, v: Int) {
        if (v == R.id.ivClose) {
            d.dismiss()
        }
    }

}
