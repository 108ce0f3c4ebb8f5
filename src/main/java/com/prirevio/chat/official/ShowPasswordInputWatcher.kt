/*
 * Checks the typed pick-up password against the disk's own. On a match it moves from the password
 * sheet to the download sheet.
 */
package com.prirevio.chat.official

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.Toast
import com.prirevio.chat.chat.KeyboardUtil
import com.prirevio.core.bean.DiskBean
import com.prirevio.core.util.BottomDialog

class ShowPasswordInputWatcher(
    private val sheet: BottomDialog,
    private val editText: EditText,
    private val dialogHelper: DialogHelper,
    private val diskBean: DiskBean
) : TextWatcher{
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // Check once the full 8-character password has been entered
        if (s?.length == 8) {
            // Entries of any other length are never compared, so a disk password that is not 8
            // characters never matches.
            if (s.toString() == diskBean.password) {
                sheet.dismiss()
                dialogHelper.showBottomDownload(diskBean)
            } else {
                KeyboardUtil.closeInputKeyboard(dialogHelper.context)
                Toast.makeText(sheet.context, "密码错误", Toast.LENGTH_SHORT).show()
                // Clearing fires afterTextChanged again with length 0, which does nothing, so the
                // user can retype at once.
                editText.setText("")
            }
        }
    }
}
