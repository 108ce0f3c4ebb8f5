/*
 * When run, sends the picture at one list position as an image message and toggles the warning
 * frame from the result status.
 */
package com.prirevio.chat.chat

import android.view.View
import android.widget.FrameLayout
import com.prirevio.chat.R
import com.prirevio.core.sql.MessageType

class ListSelectRunnable(private val index: Int, private val outer: InitDataListener, private val imagePath: List<*>) : Runnable {
    override fun run() {
        // index must lie within imagePath, whose entry becomes the content; imageUri is fixed to
        // "none" and isFull to true.
        outer.activity.mAdapter.sendMessage(MessageType.ImgMsg, outer.activity.createJSON().put("content", imagePath[index]).put("imageUri", "none").put("isFull", true)) {
            when (it.status) {
                504 -> outer.activity.findViewById<FrameLayout>(R.id.f_warn).visibility = View.VISIBLE
                else -> if (outer.activity.findViewById<FrameLayout>(R.id.f_warn).visibility == View.VISIBLE) outer.activity.findViewById<FrameLayout>(R.id.f_warn).visibility = View.GONE
            }
        }
    }
}
