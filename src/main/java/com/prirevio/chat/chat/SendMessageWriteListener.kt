/*
 * Handles the result of a TCP message write and runs the success callback on the UI thread only
 * after a 200 code. When event is 1, a 200 first sends a "finish" RTCGroup event from self to
 * agentStr, and success fires only after that second write also returns 200. Any other code, or a
 * failed second write, leaves success uncalled.
 */
package com.prirevio.chat.chat

import com.prirevio.core.MyApplication
import com.prirevio.core.bean.EventBean
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.tcp.ChatSender
import com.prirevio.core.tcp.OnTcpWriteListener

class SendMessageWriteListener(
    private val activity: RoomActivity,
    private val event: Int,
    private val success: () -> Unit,
    private val now: Long
) : OnTcpWriteListener {

    /**
     * Reports the timestamp passed in as this write's message id.
     */
    override val messageId: Long get() {
        return now
    }

    override fun onWrite(code: Int) {
        if (code == 200) {
            if (event == 1) {
                // event 为 1 时，先发送 finish 事件消息，发送成功后再回调
                val model = MessageModel()
                // This new timestamp shadows the constructor's now. It is both the finish
                // message's id and the inner listener's messageId.
                val now = System.currentTimeMillis()
                model.messageId = now
                model.cmd = 8
                model.objName = MessageType.RTCGroup.rcName
                model.content =
                    activity.toJson(EventBean(activity.adminId ?: 0, "finish", emptyList()))
                model.senderId = activity.self?.chat_id ?: 0
                // A null agentStr or adminId becomes 0. A non-numeric agentStr throws
                // NumberFormatException.
                model.receiverId = activity.agentStr?.toLong() ?: 0
                // Converts milliseconds to whole seconds, so 1700000000123 becomes 1700000000.
                model.timeStamp = (now / 1E3).toInt()
                // With a null socket nothing is sent and success never runs.
                MyApplication.socket?.sendMessage(ChatSender(model), object : OnTcpWriteListener {
                    override val messageId: Long get() {
                        return now
                    }

                    override fun onWrite(code: Int) {
                        if (code == 200) {
                            activity.runOnUiThread(Runnable { success.invoke() })
                        }
                    }
                })
            } else {
                activity.runOnUiThread(Runnable { success.invoke() })
            }
        }
    }

}
