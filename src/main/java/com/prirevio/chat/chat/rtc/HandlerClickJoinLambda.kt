/*
 * Handles the caller's side of a call once its message record is ready. It cancels the service's
 * earlier timeout task, joins the channel and reacts to channel events. The local join sends the
 * message and starts a 5000 ms wait, which a remote join cancels. A remote leave marks the call
 * finished and stops the service. Remote video starting fills in the shared view state and shows
 * video in the floating window.
 */
package com.prirevio.chat.chat.rtc

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.yhao.floatwindow.FloatWindow
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.sql.MessageModel
import io.agora.rtc.RtcChannel
import java.util.Timer
import java.util.TimerTask

internal class HandlerClickJoinLambda(
    private val timeOut: Timer,
    private val messageId: Long,
    private val service: SingleChatService,
    private val bundle: Bundle
) :
    Function1<MessageModel, Unit> {

    override fun invoke(messageModel: MessageModel) {
        // Clears the service's earlier timeout task before joining, so that task cannot also end
        // this call.
        service.timeoutTask?.cancel()
        service.join(object : ChannelHandler() {
            override fun onJoinChannelSuccess(channel: RtcChannel, uid: Int, elapsed: Int) {
                super.onJoinChannelSuccess(channel, uid, elapsed)
                MyApplication.addLog("自己加入聊天室")
                service.sendMessage(messageModel)

                service.update(currentStatus.tt, 3)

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

            override fun onUserJoined(channel: RtcChannel?, uid: Int, elapsed: Int) {
                super.onUserJoined(channel, uid, elapsed)
                MyApplication.addLog("对方加入聊天室")
                service.afterJoin()
                // This cancels the whole Timer, which discards the pending 5000 ms task. If the
                // remote side joins at 3 s, the timeout never runs. After this the Timer cannot be
                // scheduled again.
                timeOut.cancel()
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
                // Starts the service timer only for state 1 reported under 10_000 ms elapsed. For
                // example, elapsed 2500 starts it and 12000 does not.
                if (state == 1 && elapsed < 10_000) {
                    service.timer.start()
                }
            }

            override fun onRemoteVideoStateChanged(
                channel: RtcChannel?, uid: Int, state: Int, reason: Int, elapsed: Int
            ) {
                super.onRemoteVideoStateChanged(channel, uid, state, reason, elapsed)
                if (state == 1) {
                    // Slot 4 of viewState holds the remote uid. Each listener gets that uid with
                    // the current channel id, which is null when no channel is set.
                    SingleChatService.viewState[4] = uid
                    SingleChatService.listeners.forEach {
                        it(uid, SingleChatService.channel?.channelId())
                    }

                    // The floating window may not exist, so every lookup is null-safe. When the
                    // window is present, this shows the video frame and turns the voice label
                    // white.
                    val floatView = FloatWindow.get()?.view
                    floatView?.findViewById<View?>(R.id.fl_video)?.visibility = View.VISIBLE
                    floatView?.findViewById<TextView?>(R.id.tv_voice)?.setTextColor(Color.WHITE)
                }
            }
        })
    }
}
