package com.prirevio.chat.official

import android.view.View
import android.widget.ImageView

internal class DialogHelperShowCommon21(
    private val thisApply: ImageView
) : View.OnClickListener{
    override fun onClick(it: View?) {
        thisApply.isSelected = !thisApply.isSelected
        DialogHelper.disk.is_saved = if (thisApply.isSelected) 1 else 0
    }

}
