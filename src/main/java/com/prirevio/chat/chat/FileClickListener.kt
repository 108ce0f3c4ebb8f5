/*
 * Asks for read-storage permission with request code 104. In the permission callback it opens the
 * file picker and unchecks the rgFun function bar.
 */
package com.prirevio.chat.chat

import android.Manifest
import android.view.View
import android.widget.RadioGroup
import com.prirevio.chat.R
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.PictureUtils

class FileClickListener(private val radio: RadioClickListener) : View.OnClickListener {
    override fun onClick(v: View) {
        ActivityUtils.permission(radio.activity.mContext!!, Manifest.permission.READ_EXTERNAL_STORAGE, 104) {
            PictureUtils.openFiles(radio.activity.mContext!!)
            radio.activity.findViewById<RadioGroup>(R.id.rgFun).clearCheck()
        }
    }
}
