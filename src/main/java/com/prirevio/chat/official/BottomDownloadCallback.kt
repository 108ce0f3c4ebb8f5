/*
 * Fills a bottom sheet with the files of a shared disk directory once their list arrives. invoke
 * builds the list adapter from each entry's file_info. It then hands the adapter, the sheet, this
 * callback and the list to the count, dismiss and click handlers, which do the rest. The header
 * shows the directory name from the constructor's DiskBean, the file count and the space left.
 */
package com.prirevio.chat.official

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.bean.DiskBean
import com.prirevio.core.bean.FileBean
import com.prirevio.core.bean.ListBean
import com.prirevio.core.util.BottomDialog

internal class BottomDownloadCallback(
    val helper: DialogHelper,
    val data: DiskBean
) : Function1<ListBean<FileBean>, Unit>{
    override fun invoke(it: ListBean<FileBean>) {
        val dialog = BottomDialog(
            helper.context
        ).show(R.layout.bottom_disk_download)

        val adapter = DiskItemAdapter(2)
        // This local data holds the list's entries and hides the constructor's DiskBean, so the
        // title below has to reach that through this@BottomDownloadCallback.
        val data = it.data
        val diskDatas = data?.map {
            // Copies file_id into each entry's own file_info object, so the adapter's items carry
            // the id.
            it.file_info.id = it.file_id
            it.file_info
        }
        adapter.refreshData(diskDatas?.toMutableList(), true)
        adapter.setCountListener(
            ShowBottomDownloadCountAction(adapter, dialog, this, it)
        )


        dialog.setOnDismissListener(
            ShowBottomDownloadDismissListener(dialog, this, it)
        )
        dialog.findViewById<RecyclerView>(R.id.rvFiles)?.apply {
            layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            this.adapter = adapter
        }

        // Fall back to a default quota when no space data is available
        val limitSize = DialogHelper.spaceData?.limit_size ?: 2000000000L
        // Space left is the quota minus the sizes of the listed files. A null list counts as 0
        // bytes used and 0 files.
        val usedSize = data?.map { it.file_info.size }?.sum() ?: 0L

        val count = data?.size ?: 0

        val remain = limitSize - usedSize
        dialog.findTxt(R.id.tvFile)?.apply {
            text = "共" + count + "个文件/剩余:" + remain.size()
        }
        dialog.findTxt(com.prirevio.core.R.id.tvTitle)?.apply {
            text = this@BottomDownloadCallback.data.dir_name
        }


        dialog.click(
            intArrayOf(R.id.ivClose, R.id.btnCopy, R.id.btnAll),
            ShowBottomDownloadClickAction(dialog, adapter, this, it)
        )
    }

}
