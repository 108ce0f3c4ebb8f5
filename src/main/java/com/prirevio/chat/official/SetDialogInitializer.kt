/*
 * Fills an open BottomDialog with the shared disk's file details. It loads disk.file_info into the
 * list, runs helper.calcSpace and showPre, and enables the name field and both toggle icons. Every
 * edit in the days, name, input and count fields, and every tap on either toggle, ends in
 * helper.changeView, which recomputes the dialog from the current text and tags. The delete row
 * opens helper.showDel, the upload button becomes a share button for disk.take_code, and closing
 * the dialog calls helper.dismissListener.
 */
package com.prirevio.chat.official

import android.content.DialogInterface
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.prirevio.chat.R
import com.prirevio.chat.official.DialogHelper.Companion.disk
import com.prirevio.core.util.BottomDialog

internal class SetDialogInitializer(
    private val dialog: BottomDialog,
    private val helper: DialogHelper,
    private val state: Int,
) : () -> Unit {

    override fun invoke() {
        dialog.findTxt(R.id.tvTitle)?.text = "文件详情"
        dialog.findViewById<RecyclerView>(R.id.rvFiles)?.let {
            val adapter = DiskItemAdapter(1)
            adapter.refreshData(disk.file_info, true)
            it.adapter = adapter
        }

        // 流量明细
        dialog.find(R.id.tvFlowCount)?.visibility = View.GONE
        // These two calls run before the text watchers are attached, so any text they put into the
        // fields does not trigger changeView.
        helper.calcSpace()
        helper.showPre()
        listOf(dialog.findTxt(R.id.etName), dialog.findImg(R.id.ivOn1), dialog.findImg(R.id.ivOn2))
            .forEach {
                it?.isEnabled = true
            }

        // Days, name, input and count each get a watcher that calls changeView after every edit,
        // so the helper recomputes the dialog from the latest text.
        dialog.findTxt(R.id.etDays)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                helper.changeView()
            }
        })
        dialog.findTxt(R.id.etName)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                helper.changeView()
            }
        })
        dialog.findTxt(R.id.etInput)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                helper.changeView()
            }
        })
        dialog.findTxt(R.id.etCount)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                helper.changeView()
            }
        })

        // 切换口令显示
        dialog.findImg(R.id.ivOn1)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The tag flips between "0" and "1" along with the selected flag. Any tag other
                // than "0", including an unset null tag, takes the else branch, so the first tap
                // on an untagged icon sets "0" and deselects it.
                v.tag = if (v.tag == "0") {
                    v.isSelected = true
                    "1"
                } else {
                    v.isSelected = false
                    "0"
                }
                // This runs after the tag is written, so changeView sees the new value.
                helper.changeView()
            }

        })

        // 切换加密传输
        dialog.findImg(R.id.ivOn2)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Whether etInput is enabled is the real toggle state; the tag and the selected
                // flag only mirror it.
                if (dialog.findTxt(R.id.etInput)?.isEnabled == false) {
                    helper.dialog?.findTxt(R.id.etInput)?.isEnabled = true
                    // Setting the text fires the etInput watcher, which calls changeView while the
                    // tag still holds the old value; the call at the end repeats it with the new
                    // tag.
                    helper.dialog?.findTxt(R.id.etInput)?.text = ""
                    v.tag = "1"
                    v.isSelected = true
                } else {
                    helper.dialog?.findTxt(R.id.etInput)?.isEnabled = false
                    // While disabled, etInput shows this label in place of a code, and its watcher
                    // still fires changeView.
                    helper.dialog?.findTxt(R.id.etInput)?.text = "加密传输"
                    v.tag = "0"
                    v.isSelected = false
                }
                helper.changeView()
            }

        })

        //删除
        dialog.find(R.id.llDel)?.let {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                helper.showDel()
            }
        }
        dialog.find(R.id.llChange)?.visibility = View.GONE

        dialog.findTxt(R.id.btnUpload)?.let {
            it.setBackgroundResource(R.drawable.shape_bg_222_c8)
            it.setTextColor(Color.WHITE)
            it.isEnabled = true
            it.text = "分享"
            // disk.take_code is read when the button is tapped, not when the dialog is set up.
            it.setOnClickListener {
                // 分享
                helper.showShare(disk.take_code)
            }
        }
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener{
            override fun onDismiss(p0: DialogInterface?) {
                helper.dismissListener()
            }
        })
        dialog.behavior.isHideable = true
    }

}
