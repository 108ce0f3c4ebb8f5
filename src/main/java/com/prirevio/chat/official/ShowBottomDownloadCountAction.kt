/*
 * Refreshes the download sheet when the selected count changes. The download button shows the
 * count, and the select-all button switches its icon, background and text color depending on
 * whether every item is selected.
 */
package com.prirevio.chat.official

import android.graphics.Color

import androidx.core.content.ContextCompat

import com.prirevio.chat.R
import com.prirevio.core.bean.FileBean
import com.prirevio.core.bean.ListBean
import com.prirevio.core.util.BottomDialog

internal class ShowBottomDownloadCountAction(
    private val adapter: DiskItemAdapter,
    private val dialog: BottomDialog,
    private val callback: BottomDownloadCallback,
    private val bean: ListBean<FileBean>,
) : (Int) -> Unit {

    override fun invoke(count: Int) {
        dialog.findTxt(R.id.btnCopy)?.text = "下载（$count）"
        dialog.findTxt(R.id.btnAll)?.let {
            // Full selection means the count equals getItemCount(). For example, 3 of 3 gives the
            // chosen icon with dark text, while 2 of 3 gives the unchosen icon with white text. An
            // empty list with a count of 0 also counts as all selected.
            val list = if (count == adapter.getItemCount()) {
                Pair(R.drawable.ic_icon_choose_black, Pair(R.drawable.shape_bg_fc0_c8, "#222222"))
            } else {
                Pair(R.drawable.ic_icon_unchoose, Pair(R.drawable.shape_bg_ddd_c8, "#FFFFFF"))
            }
            val left = ContextCompat.getDrawable(it.context, list.first)
            if (left != null) {
                // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                // size is used. A missing drawable leaves the old icon in place.
                left.setBounds(0, 0, left.minimumWidth, left.minimumHeight)
                it.setCompoundDrawables(left, null, null, null)
            }
            it.setBackgroundResource(list.second.first)
            it.setTextColor(Color.parseColor(list.second.second))
        }
    }
}
