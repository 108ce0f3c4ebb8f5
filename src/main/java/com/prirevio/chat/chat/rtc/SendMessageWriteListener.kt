/*
 * Handles the result of writing a message over TCP. Any code other than 200 marks the message as
 * error through the service and then stops the service. A code of 200 is stored as the message
 * status, the app log is appended to the message's reserve field, and the message and its history
 * are updated.
 */
package com.prirevio.chat.chat.rtc

import com.prirevio.core.MyApplication
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.tcp.OnTcpWriteListener

/**
 * 发送消息后的发送状态处理
 */
class SendMessageWriteListener(private val service: SingleChatService, private val message: MessageModel) : OnTcpWriteListener {

    override val messageId: Long = message.messageId

    override fun onWrite(code: Int) {
        if (code != 200) {//发送不成功 此时更新状态并停止
            // stop is passed as the updateSQL callback rather than called directly after it.
            service.updateSQL(messageId, "error") {
                service.stop()
            }
        } else {
            //发送成功 更新会话状态
            CommonSQL.getInstance(service.instant).apply {
                message.status = code
                MyApplication.addLog("updateMessageAndHistory  message  content=${message.content} status= $code")
                // The current log is appended on every successful write, so reserve keeps growing
                // with each one.
                message.reserve = message.reserve + MyApplication.getLog()
                updateMessageAndHistory(message) {

                }
            }
        }
    }
}
