/*
 * Sends the text typed in etChat as a text message, then shows or hides the f_warn banner based on
 * the send result.
 */
package com.prirevio.chat.chat

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.prirevio.chat.R
import com.prirevio.core.sql.MessageType

class InputClickListener(private val activity: BaseChatActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val content = activity.findViewById<EditText>(R.id.etChat).text.toString()
        // The field is cleared before sending, which is why the text is captured into content
        // first.
        activity.findViewById<EditText>(R.id.etChat).setText("")
        activity.mAdapter.sendMessage(
                MessageType.TxtMsg,
                activity.createJSON(content).put("content", content)
        ) {
            // Status 504 shows the warning. Any other status hides it if it is visible, so the
            // banner clears after the next send that does not return 504.
            if (it.status == 504) {
                activity.findViewById<FrameLayout>(R.id.f_warn).visibility = View.VISIBLE
            } else if (activity.findViewById<FrameLayout>(R.id.f_warn).visibility == View.VISIBLE) {
                activity.findViewById<FrameLayout>(R.id.f_warn).visibility = View.GONE
            }
        }
    }
}
