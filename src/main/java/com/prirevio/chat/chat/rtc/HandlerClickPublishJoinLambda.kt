/*
 * Caller join flow that publishes the local stream only after the other side joins. The local join
 * sends the message, calls update with "voice" and 3, and starts a 5000 ms timeout. A remote join
 * publishes on the channel and cancels that Timer. A remote leave marks the record finished, sends
 * it and stops the service.
 */
package com.prirevio.chat.chat.rtc

import android.os.Bundle
import com.prirevio.core.MyApplication
import com.prirevio.core.sql.MessageModel
import io.agora.rtc.RtcChannel
import java.util.Timer
import java.util.TimerTask

internal class HandlerClickPublishJoinLambda(
    private val timeOut: Timer,
    private val messageId: Long,
    private val service: SingleChatService,
    private val bundle: Bundle
) :
    Function1<MessageModel, Unit> {

    override fun invoke(messageModel: MessageModel) {
        service.join(object : ChannelHandler() {

            override fun onUserJoined(channel: RtcChannel?, uid: Int, elapsed: Int) {
                super.onUserJoined(channel, uid, elapsed)
                MyApplication.addLog("对方加入聊天室")
                // Publishing happens here rather than on the local join, so the local stream goes
                // out only once the remote user is present. If channel is null, nothing is
                // published.
                SingleChatService.channel?.publish()
                // Cancels the entire Timer, which discards the pending timeout task so it cannot
                // stop the call.
                timeOut.cancel()
            }

            override fun onJoinChannelSuccess(channel: RtcChannel, uid: Int, elapsed: Int) {
                super.onJoinChannelSuccess(channel, uid, elapsed)
                MyApplication.addLog("自己先加入聊天室")
                service.sendMessage(messageModel)
                service.update("voice", 3)

                // give up the call if the other side has not joined in time
                timeOut.schedule(object : TimerTask() {
                    override fun run() {
                        MyApplication.toast("对方无应答")
                        service.updateSQL(messageModel.messageId, "timeout") {
                            service.stop()
                        }
                    }
                }, 5000L)
            }

            override fun onUserOffline(channel: RtcChannel?, uid: Int, reason: Int) {
                super.onUserOffline(channel, uid, reason)
                MyApplication.addLog("对方离开聊天")
                service.updateSQL(messageId, "finish") {
                    service.sendMessage(it)
                    service.stop()
                }
            }

            override fun onRemoteAudioStateChanged(
                channel: RtcChannel?, uid: Int, state: Int, reason: Int, elapsed: Int
            ) {
                super.onRemoteAudioStateChanged(channel, uid, state, reason, elapsed)
                // Uses the same 10_000 ms window as the other handlers. State 1 at elapsed 4000
                // starts the service timer; at 15000 it does not.
                if (state == 1 && elapsed < 10_000) {
                    service.timer.start()
                }
            }
        })
    }
}
