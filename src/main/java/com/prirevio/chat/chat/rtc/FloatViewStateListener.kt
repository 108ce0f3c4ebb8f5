/*
 * Listens to a floating window's state changes and, when the window is shown during a connected
 * video call, binds the remote video stream to the given SurfaceView; onShow and onHide log the
 * event, and every other callback does nothing.
 */
package com.prirevio.chat.chat.rtc

import android.view.SurfaceView
import com.yhao.floatwindow.ViewStateListener
import com.prirevio.chat.chat.rtc.SingleChatService.Companion.channel
import com.prirevio.chat.chat.rtc.SingleChatService.Companion.engine
import com.prirevio.core.MyApplication
import io.agora.rtc.video.VideoCanvas

class FloatViewStateListener(private val view: SurfaceView) : ViewStateListener {

    override fun onMoveAnimEnd() {}

    override fun onMoveAnimStart() {}

    override fun onBackToDesktop() {}

    override fun onPositionUpdate(x: Int, y: Int) {}

    override fun onShow() {
        MyApplication.addLog("FloatWindow onShow")
        if (currentStatus == RtcCallType.STATUS_CONN_VIDEO) {
            // Agora's VideoCanvas takes the uid as its fourth argument, so the stream shown is the
            // one for the uid held at index 4 of viewState.
            engine?.setupRemoteVideo(
                VideoCanvas(
                    view,
                    VideoCanvas.RENDER_MODE_HIDDEN,
                    channel?.channelId(),
                    SingleChatService.viewState[4]
                )
            )
        }
    }

    override fun onHide() {
        MyApplication.addLog("FloatWindow onHide")
    }

    override fun onDismiss() {

    }
}
