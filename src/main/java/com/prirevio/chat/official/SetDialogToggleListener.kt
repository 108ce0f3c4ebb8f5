package com.prirevio.chat.official

import android.view.View

import com.prirevio.chat.R
import com.prirevio.core.util.BottomDialog

/**
 * Same toggle as the ivOn2 handler, for use as a separate listener; the enabled state of etInput
 * drives the tag value.
 */
internal class SetDialogToggleListener(
    private val dialog: BottomDialog,
    private val helper: DialogHelper,
    private val state: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The tag becomes "1" when the code field has just been enabled, and "0" when it has been
        // disabled.
        v.tag = if (dialog.findTxt(R.id.etInput)?.isEnabled == false) {
            dialog.findTxt(R.id.etInput)?.isEnabled = true
            dialog.findTxt(R.id.etInput)?.text = ""
            v.isSelected = true
            "1"
        } else {
            dialog.findTxt(R.id.etInput)?.isEnabled = false
            dialog.findTxt(R.id.etInput)?.text = "加密传输"
            v.isSelected = false
            "0"
        }
        helper.changeView()
    }
}
