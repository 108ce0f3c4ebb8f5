/*
 * When run, marks the incoming message as timed out, sends the record updateSQL passes back, and
 * stops the service.
 */
package com.prirevio.chat.chat.rtc

import com.prirevio.core.sql.MessageModel
import java.util.TimerTask

internal class HandlerRecvTimeoutTask(
    private val message: MessageModel,
    private val service: SingleChatService
) : TimerTask() {

    override fun run() {
        service.updateSQL(message.messageId, "timeout") {
            service.sendMessage(it)
            service.stop()
        }
    }

}
