/*
 * Flips the password toggle. When selected, the field is enabled and shows the shared disk's
 * password; otherwise it is disabled and shows a fixed label.
 */
package com.prirevio.chat.official

import android.view.View
import android.widget.ImageView
import android.widget.TextView

internal class ShowCommonPasswordToggleListener(
    private val toggle: ImageView,
    private val etPsw: TextView?
) : View.OnClickListener{
    override fun onClick(it: View?) {
        toggle.isSelected = !toggle.isSelected
        if (toggle.isSelected) {
            etPsw?.isEnabled = true
            etPsw?.text = DialogHelper.disk.password
        } else {
            etPsw?.isEnabled = false
            etPsw?.text = "加密传输"
        }
    }

}
