/*
 * Reconnect button handler: it disconnects the shared socket, then connects it again. A toast on
 * the UI thread reports the outcome, and a failure re-shows the f_warn banner.
 */
package com.prirevio.chat.chat

import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.prirevio.chat.R
import com.prirevio.core.MyApplication

class ChatReconnectClickListener(private val activity: BaseChatActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        if (MyApplication.socket != null){
            MyApplication.socket!!.disconnect()
        }
        val socket = MyApplication.socket
        if (socket != null){
            // Toasts and view changes go through runOnUiThread, and only code 200 counts as
            // success.
            socket.connect {
                activity.runOnUiThread {
                    if (it == 200) {
                        Toast.makeText(activity.mContext, "重连成功", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(activity.mContext, "重连失败", Toast.LENGTH_SHORT).show()
                        activity.findViewById<FrameLayout>(R.id.f_warn).visibility = View.VISIBLE
                    }
                }
            }
        }
        // This runs once connect returns; a failed reconnect sets the banner visible again from
        // the callback.
        activity.findViewById<FrameLayout>(R.id.f_warn).visibility = View.GONE
    }
}
