/*
 * Channel callbacks for the receiving side of a call, bound to the incoming message. When the
 * local join completes, afterJoin runs directly. A remote leave marks that message finished, sends
 * it and stops the service. Remote audio in state 1 arriving early starts the call timer. Remote
 * video in state 1 records the uid and reveals video in the floating window.
 */
package com.prirevio.chat.chat.rtc

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.yhao.floatwindow.FloatWindow
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.sql.MessageModel
import io.agora.rtc.RtcChannel

internal class HandlerRecvChannelHandler(
    private val message: MessageModel,
    private val service: SingleChatService
) : ChannelHandler() {

    override fun onJoinChannelSuccess(channel: RtcChannel, uid: Int, elapsed: Int) {
        super.onJoinChannelSuccess(channel, uid, elapsed)
        MyApplication.addLog("双方都加入聊天")
        // HandlerClickJoinLambda waits for onUserJoined, but here afterJoin runs as soon as the
        // local join succeeds.
        service.afterJoin()
    }

    override fun onUserOffline(channel: RtcChannel?, uid: Int, reason: Int) {
        super.onUserOffline(channel, uid, reason)
        MyApplication.addLog("对方离开聊天")
        service.updateSQL(message.messageId, "finish") {
            service.sendMessage(it)
            service.stop()
        }
    }

    override fun onUserJoined(channel: RtcChannel?, uid: Int, elapsed: Int) {
        super.onUserJoined(channel, uid, elapsed)
        MyApplication.addLog("对方加入聊天")
    }

    override fun onRemoteAudioStateChanged(
        channel: RtcChannel?, uid: Int, state: Int, reason: Int, elapsed: Int
    ) {
        super.onRemoteAudioStateChanged(channel, uid, state, reason, elapsed)
        if (state == 1 && elapsed < 10_000) {
            service.timer.start()
        }
    }

    override fun onRemoteVideoStateChanged(
        channel: RtcChannel?, uid: Int, state: Int, reason: Int, elapsed: Int
    ) {
        super.onRemoteVideoStateChanged(channel, uid, state, reason, elapsed)
        if (state == 1) {
            // Stores the remote uid in viewState slot 4. It then passes that uid, with the channel
            // id or null, to every listener.
            SingleChatService.viewState[4] = uid
            SingleChatService.listeners.forEach {
                it(uid, SingleChatService.channel?.channelId())
            }
            val floatView = FloatWindow.get()?.view
            floatView?.findViewById<View?>(R.id.fl_video)?.visibility = View.VISIBLE
            floatView?.findViewById<TextView?>(R.id.tv_voice)?.setTextColor(Color.WHITE)
        }
    }
}
