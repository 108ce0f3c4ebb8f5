/*
 * Acts as a message-send callback that shows the warning frame when the result status is 504.
 */
package com.prirevio.chat.chat

import android.view.View
import android.widget.FrameLayout
import com.prirevio.chat.R
import com.prirevio.core.sql.MessageModel

class PictureSelectHandler(private val outer: InitDataListener) : (MessageModel) -> Unit {
    override fun invoke(t: MessageModel) {
        when (t.status) {
            // Any other status hides the frame, and only if it is currently visible.
            504 -> outer.activity.findViewById<FrameLayout>(R.id.f_warn).visibility = View.VISIBLE
            else -> if (outer.activity.findViewById<FrameLayout>(R.id.f_warn).visibility == View.VISIBLE) outer.activity.findViewById<FrameLayout>(R.id.f_warn).visibility = View.GONE
        }
    }
}
