/*
 * When currentStatus.ss is 3, marks the message finished, sends the record updateSQL passes to its
 * callback, then stops the service; otherwise it does nothing.
 */
package com.prirevio.chat.chat.rtc

import android.os.Bundle

internal class HandlerClickDelayedFinishRunnable(
    private val messageId: Long,
    private val service: SingleChatService,
    private val bundle: Bundle
) : Runnable {

    override fun run() {
        if (currentStatus.ss == 3) {
            service.updateSQL(messageId, "finish") {
                service.sendMessage(it)
                service.stop()
            }
        }
    }

}
