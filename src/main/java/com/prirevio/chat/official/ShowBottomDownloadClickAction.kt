/*
 * Handles button clicks in the download sheet. Select-all toggles the adapter's selection, copy
 * starts helper.download with the selected items and this sheet, and close dismisses it.
 */
package com.prirevio.chat.official

import com.prirevio.chat.R
import com.prirevio.core.bean.FileBean
import com.prirevio.core.bean.ListBean
import com.prirevio.core.util.BottomDialog

internal class ShowBottomDownloadClickAction(
    private val dialog: BottomDialog,
    private val adapter: DiskItemAdapter,
    private val callback: BottomDownloadCallback,
    private val bean: ListBean<FileBean>,
) : (BottomDialog, Int) -> Unit {

    override fun invoke(d: BottomDialog, id: Int) {
        when(id) {
            R.id.btnAll -> {
                adapter.selOrNot()
            }
            R.id.btnCopy -> {
                // Clearing first drops whatever file_info held before. With nothing selected, the
                // download gets an empty list.
                callback.data.file_info.clear()
                callback.data.file_info.addAll(adapter.list.filter { it.isSelected })
                callback.helper.download(callback.data, dialog)
            }
            R.id.ivClose -> {
                d.dismiss()
            }
        }
    }
}
