/*
 * When code entry finishes, looks up the directory by that code and routes to the next sheet. If
 * nothing is found, it clears the entry and shows a toast. A result with a password opens the
 * password sheet; any other result opens the download sheet.
 */
package com.prirevio.chat.official

import android.widget.Toast

import com.prirevio.chat.wxapi.PasswordEnglish
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.BottomDialog

class ShowBottomCodePasswordListener(private val dialog: BottomDialog, private val passLayout: PasswordEnglish, private val helper: DialogHelper) : PasswordEnglish.PasswordListener {

    override fun onFinished(p: String?) {
        HttpRetro.req(
             HttpRetro.api.dirDetail("2", "$p"), success = {
                if (it.data == null) {
                    Toast.makeText(dialog.context, "未找到文件,请确认取件码后重试", Toast.LENGTH_SHORT).show()
                    passLayout.removeAllPwd()
                } else {
                    if (it.data!!.password.isNotEmpty()) {
                        // The code sheet is dismissed before the next sheet is shown in both
                        // branches.
                        dialog.dismiss()
                        helper.showPassword(it.data!!)
                    } else {
                        dialog.dismiss()
                        helper.showBottomDownload(it.data!!)
                    }
                }
            }
        )
    }

    override fun onChange(p: String?) {
    }

    override fun onNull() {
    }
}
