/*
 * Flips the save toggle and records the choice on the shared disk as is_saved, 1 when selected and
 * 0 otherwise.
 */
package com.prirevio.chat.official

import android.view.View
import android.widget.ImageView

internal class ShowCommonSaveToggleListener(
    private val toggle: ImageView
) : View.OnClickListener{
    override fun onClick(it: View?) {
        toggle.isSelected = !toggle.isSelected
        DialogHelper.disk.is_saved = if (toggle.isSelected) 1 else 0
    }

}
