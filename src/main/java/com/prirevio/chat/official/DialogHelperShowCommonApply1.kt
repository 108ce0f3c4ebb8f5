package com.prirevio.chat.official

import android.view.View
import android.widget.ImageView
import android.widget.TextView

internal class DialogHelperShowCommonApply1(
    private val thisApply: ImageView,
    private val etPsw: TextView?
) : View.OnClickListener{
    override fun onClick(it: View?) {
        thisApply.isSelected = !thisApply.isSelected
        if (thisApply.isSelected) {
            etPsw?.isEnabled = true
            etPsw?.text = DialogHelper.disk.password
        } else {
            etPsw?.isEnabled = false
            etPsw?.text = "加密传输"
        }
    }

}
