/*
 * Sends a recorded voice file with its duration as a voice chat message, then toggles the warning
 * frame from the send result.
 */
package com.prirevio.chat.chat

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.prirevio.chat.R
import com.prirevio.core.sql.MessageType
import com.prirevio.core.util.FileUtils
import java.io.File
import com.prirevio.core.base.BaseActivity

class VoiceSendAction(private val activity: BaseChatActivity) : (File, Int) -> Unit {
    override fun invoke(t: File, u: Int) {
        // Asks the activity to show loading first; nothing is posted when its handler is null.
        activity.handler?.sendEmptyMessage(BaseActivity.START_LOADING)
        Log.d("VoiceTouch", "onSendVoice:${t.path} during = $u")
        // The whole file is read and Base64-encoded into the message content, with u stored as
        // duration.
        activity.mAdapter.sendMessage(MessageType.VcMsg, activity.createJSON().put("duration", u).put("content", FileUtils.encodeBase64File(t))) {
            when (it.status) {
                504 -> activity.findViewById<FrameLayout>(R.id.f_warn).visibility = View.VISIBLE
                else -> if (activity.findViewById<FrameLayout>(R.id.f_warn).visibility == View.VISIBLE) activity.findViewById<FrameLayout>(R.id.f_warn).visibility = View.GONE
            }
        }
    }
}
