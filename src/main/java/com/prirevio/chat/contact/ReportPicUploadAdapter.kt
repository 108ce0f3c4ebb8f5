package com.prirevio.chat.contact

import android.view.View
import com.prirevio.chat.R
import com.prirevio.core.base.BaseAdapter
import com.prirevio.core.glide.GlideLoader
import kotlinx.android.synthetic.main.item_single_image.view.*
import java.io.File

/**
 * The pictures picked for a report. The entry with an empty path is the add-picture slot; it is
 * dropped once MAX pictures are picked. onCount hears the number of pictures after each change.
 */
class ReportPicUploadAdapter(data: MutableList<File>, private val onCount: (Int) -> Unit) :
    BaseAdapter<File>(R.layout.item_single_image, data) {

    override fun onBindView(view: View, position: Int) {
        val file = list[position]
        if (file.path.isEmpty()) {
            view.ivImg.setImageResource(R.drawable.ic_add_2)
        } else {
            GlideLoader.loadNormal(view.context, file.path, view.ivImg)
        }
    }

    fun addData(file: File) {
        list.add(list.size - 1, file)
        if (list.size > MAX) list.removeAt(list.size - 1)
        notifyDataSetChanged()
        onCount(list.count { it.path.isNotEmpty() })
    }

    companion object {
        const val MAX = 8
    }
}
