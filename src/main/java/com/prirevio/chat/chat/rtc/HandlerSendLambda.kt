/*
 * Handles the write result of an outgoing call invite. On code 200, it creates the RTC channel for
 * the call, opens the call screen, sets up the float window on the main thread and starts the 60
 * second hang-up timer. On any other code, it shows a toast and stops the service. Both outcomes
 * store the write code as the message status.
 */
package com.prirevio.chat.chat.rtc

import android.os.Handler
import android.widget.Toast
import com.prirevio.chat.chat.rtc.SingleChatService.Companion.channel
import com.prirevio.chat.chat.rtc.SingleChatService.Companion.engine
import com.prirevio.core.MyApplication
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.tcp.OnTcpWriteListener
import java.util.Timer

/**
 * 发起通话发出去之后的处理通话
 */
class HandlerSendLambda(val it: MessageModel, val service: SingleChatService) : OnTcpWriteListener {

    /**
     * The invite message under its own name; messageId below is read from it once, at
     * construction.
     */
    private val message: MessageModel = it

    /**
     * Matches the listener to the write of this call-invite message.
     */
    override val messageId: Long = message.messageId

    override fun onWrite(code: Int) {
        // Only code 200 opens a channel, shows the call screen and starts the hang-up timer.
        if (code == 200) {
            // Channel name joins the admin chat_id and this message id; a null admin gives "null"
            // in the name.
            channel = engine!!.createRtcChannel("signal_${service.admin?.chat_id}_${message.messageId}")
            MyApplication.addLog("send status=${currentStatus.name},channel=${channel?.channelId()} senderId=${message.senderId} receiverId=${message.receiverId} content=${message.content}")
            service.apply {
                // goRtcIntent opens the call screen, whose refresh lays out the fragments from
                // currentStatus.
                startActivity(goRtcIntent)

                // The float window is set up on the main looper because onWrite may come on
                // another thread.
                Handler(mainLooper).post {
                    initFloat()
                }

                //接下来无论谁先建立通道 60秒之后都会自动挂断
                timeoutTask = Timer("timeoutTask").apply {
                    // Whoever joins first, the call is hung up after 60 seconds (60 * 1000 ms).
                    schedule(HandlerSendTimeoutTask(this@HandlerSendLambda), 60 * 1000L)
                }
            }
        } else {
            service.run {
                Handler(mainLooper).post {
                    Toast.makeText(instant, "发起通话失败", Toast.LENGTH_SHORT).show()
                }
                stop()
            }
        }

        // The status is stored for both outcomes, so a failed invite is saved with its non-200
        // code.
        CommonSQL.getInstance(service.instant).apply {
            message.status = code
            // Runs after either branch on the calling thread, and HandlerSendDone receives the
            // outcome of the update.
            updateMessageAndHistory(message, HandlerSendDone)
        }
    }
}
