/*
 * Handles clicks in the code entry sheet. The close icon dismisses the passed dialog, the paste
 * link fills passLayout from the clipboard, and other ids are ignored.
 */
package com.prirevio.chat.official

import com.prirevio.chat.R
import com.prirevio.chat.wxapi.PasswordEnglish
import com.prirevio.core.util.BottomDialog

internal class ShowBottomCodeClickAction(
    private val passLayout: PasswordEnglish?,
    private val helper: DialogHelper,
) : (BottomDialog, Int) -> Unit {

    override fun invoke(d: BottomDialog, id: Int) {
        when(id) {
            R.id.ivClose -> {
                d.dismiss()
            }
            R.id.tvPaste -> {
                // With a null passLayout the paste does nothing.
                passLayout?.setContent(helper.getClipboardContent())
            }
        }
    }
}
