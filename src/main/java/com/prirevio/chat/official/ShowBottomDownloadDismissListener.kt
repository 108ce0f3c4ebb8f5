/*
 * When the download sheet closes, hands off to callback.helper.dismissListener, the same helper
 * method SetDialogInitializer calls on dismiss.
 */
package com.prirevio.chat.official

import android.content.DialogInterface

import com.prirevio.core.bean.FileBean
import com.prirevio.core.bean.ListBean
import com.prirevio.core.util.BottomDialog

internal class ShowBottomDownloadDismissListener(
    private val dialog: BottomDialog,
    private val callback: BottomDownloadCallback,
    private val bean: ListBean<FileBean>
) : DialogInterface.OnDismissListener {
    override fun onDismiss(p0: DialogInterface?) {
        callback.helper.dismissListener()
    }

}
