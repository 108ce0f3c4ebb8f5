/*
 * Receives the result code of a TCP write for one message and applies it on the UI thread. The
 * code becomes the message status, and the message and its history are updated in the database.
 * Loading then stops, the list row is replaced and the caller's callback runs. Only when the code
 * is 200 and the message type is RTCGroup does it also open RoomActivity with the message id,
 * receiver id and owner chat id.
 */
package com.prirevio.chat.chat

import android.content.Intent

import androidx.core.app.ActivityCompat

import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.tcp.OnTcpWriteListener
import com.prirevio.core.base.BaseActivity

class NormalSendListener
constructor(
    private val adapter: BaseChatAdapter,
    private val message: MessageModel,
    private val handle: (MessageModel) -> Unit
) :
    OnTcpWriteListener {
    // Identifies the message whose write outcome this listener waits for.
    override val messageId: Long = message.messageId
    override fun onWrite(code: Int) {
        adapter.mContext.runOnUiThread {
            message.status = code
            CommonSQL
                .getInstance(adapter.mContext)
                .updateMessageAndHistory(message) {}
            adapter.mContext.handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)

            adapter.insertOrReplaceItem(message)
            // The callback runs before any room launch and for every code.
            handle(message)
            if (code == 200) {
                val intent = Intent()
                intent.putExtra("message",message.messageId)
                val mContext = adapter.mContext
                when (message.type) {
                    MessageType.RTCGroup -> {
                        intent.putExtra("activity_intent_single_data", message.receiverId.toString())
                        val userModel = message.userModel
                        intent.putExtra("owner", userModel.chat_id)
                        intent.setClass(mContext, RoomActivity::class.java)
                        ActivityCompat.startActivity(adapter.mContext, intent, null)
                    }
                    else -> {}
                }

            }
        }
    }
}
