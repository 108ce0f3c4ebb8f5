/*
 * When run, marks owner.it as timed out, sends the returned record and stops the owner's service.
 */
package com.prirevio.chat.chat.rtc

import java.util.TimerTask

internal class HandlerSendTimeoutTask(
    private val owner: HandlerSendLambda
) :
    TimerTask() {

    override fun run() {
        owner.service.updateSQL(owner.it.messageId, "timeout") {
            owner.service.sendMessage(it)
            owner.service.stop()
        }
    }

}
