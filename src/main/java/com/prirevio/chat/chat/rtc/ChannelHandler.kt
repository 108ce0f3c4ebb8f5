/*
 * Receives per-channel events from the Agora RTC SDK for an RtcChannel. Each event is first passed
 * on to the base IRtcChannelEventHandler and then recorded through MyApplication.addLog. Two kinds
 * of event also reach the user as a long toast carrying the SDK reason code: a change to the
 * reconnecting, connecting, failed or disconnected connection state, and a remote user's audio
 * entering state 3. The class holds no state and is open, so subclasses can override any callback,
 * and every override here calls super before logging.
 */
package com.prirevio.chat.chat.rtc

import android.widget.Toast

import com.prirevio.core.MyApplication

import io.agora.rtc.Constants
import io.agora.rtc.IRtcChannelEventHandler
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcChannel

/**
 * Log lines name the callback and use the literal word channel instead of the RtcChannel, so
 * entries from different channels look the same in the log.
 */
open class ChannelHandler : IRtcChannelEventHandler() {

    override fun onActiveSpeaker(rtcChannel: RtcChannel, uid: Int) {
        super.onActiveSpeaker(rtcChannel, uid)
        MyApplication.addLog("onActiveSpeaker(channel, $uid")
    }

    override fun onConnectionStateChanged(rtcChannel: RtcChannel, state: Int, reason: Int) {
        super.onConnectionStateChanged(rtcChannel, state, reason)
        // Only four states produce a message; any other state, such as connected, hits else ->
        // return and gets neither a toast nor a log entry.
        val msg: String = when (state) {
            Constants.CONNECTION_STATE_RECONNECTING -> {
                "网络不稳定，正在重连($reason)"
            }
            Constants.CONNECTION_STATE_CONNECTING -> {
                "连接中($reason)"
            }
            Constants.CONNECTION_STATE_FAILED -> {
                "连接失败($reason)"
            }
            Constants.CONNECTION_STATE_DISCONNECTED -> {
                "连接已断开($reason)"
            }
            else -> return
        }
        // The toast is shown before the log entry is written, with Toast.LENGTH_LONG passed as
        // delay.
        MyApplication.toast(msg, delay = Toast.LENGTH_LONG)
        MyApplication.addLog("onConnectionStateChanged(channel, $state, $reason")
    }

    override fun onLeaveChannel(rtcChannel: RtcChannel, stats: IRtcEngineEventHandler.RtcStats) {
        super.onLeaveChannel(rtcChannel, stats)
        MyApplication.addLog("onLeaveChannel(channel, $stats")
    }

    /**
     * Join and rejoin are only logged here, with uid and elapsed written as plain numbers.
     */
    override fun onJoinChannelSuccess(rtcChannel: RtcChannel, uid: Int, elapsed: Int) {
        super.onJoinChannelSuccess(rtcChannel, uid, elapsed)
        MyApplication.addLog("onJoinChannelSuccess(channel, $uid, $elapsed")
    }

    override fun onChannelMediaRelayEvent(rtcChannel: RtcChannel, code: Int) {
        super.onChannelMediaRelayEvent(rtcChannel, code)
        MyApplication.addLog("onChannelMediaRelayEvent(channel, $code")
    }

    override fun onVideoSizeChanged(rtcChannel: RtcChannel, uid: Int, width: Int, height: Int, rotation: Int) {
        super.onVideoSizeChanged(rtcChannel, uid, width, height, rotation)
        MyApplication.addLog("onVideoSizeChanged(channel, $uid,$width, $height, $rotation")
    }

    override fun onStreamInjectedStatus(rtcChannel: RtcChannel, url: String, uid: Int, status: Int) {
        super.onStreamInjectedStatus(rtcChannel, url, uid, status)
        MyApplication.addLog("onStreamInjectedStatus(channel, $url, $uid, $status")

    }

    override fun onRtmpStreamingEvent(rtcChannel: RtcChannel, url: String, errCode: Int) {
        super.onRtmpStreamingEvent(rtcChannel, url, errCode)
        MyApplication.addLog("onRtmpStreamingEvent(channel, $url, $errCode")
    }

    /**
     * rtcChannel is nullable for this callback and three others below and is passed to super as
     * received; the log never reads it, so a null channel changes nothing here.
     */
    override fun onUserOffline(rtcChannel: RtcChannel?, uid: Int, reason: Int) {
        super.onUserOffline(rtcChannel, uid, reason)
        MyApplication.addLog("onUserOffline(channel, $uid, $reason")
    }

    /**
     * isFallbackOrRecover is written as true or false with no other action.
     */
    override fun onLocalPublishFallbackToAudioOnly(rtcChannel: RtcChannel, isFallbackOrRecover: Boolean) {
        super.onLocalPublishFallbackToAudioOnly(rtcChannel, isFallbackOrRecover)
        MyApplication.addLog("onLocalPublishFallbackToAudioOnly(channel, $isFallbackOrRecover")
    }

    override fun onTokenPrivilegeWillExpire(rtcChannel: RtcChannel, token: String) {
        super.onTokenPrivilegeWillExpire(rtcChannel, token)
        // Only the fact of the expiry warning is logged; the token argument is left out of the
        // message, and nothing here renews it.
        MyApplication.addLog("onTokenPrivilegeWillExpire(channel")
    }

    override fun onStreamMessageError(rtcChannel: RtcChannel, uid: Int, streamId: Int, error: Int, missed: Int, cached: Int) {
        super.onStreamMessageError(rtcChannel, uid, streamId, error, missed, cached)
        // The five values are written in declaration order, so a reader of the log must match
        // positions to uid, streamId, error, missed and cached.
        MyApplication.addLog("onStreamMessageError(channel, $uid, $streamId, $error, $missed, $cached")
    }

    override fun onUserJoined(rtcChannel: RtcChannel?, uid: Int, elapsed: Int) {
        super.onUserJoined(rtcChannel, uid, elapsed)
        MyApplication.addLog("onUserJoined(channel, $uid, $elapsed")
    }

    override fun onRejoinChannelSuccess(rtcChannel: RtcChannel, uid: Int, elapsed: Int) {
        super.onRejoinChannelSuccess(rtcChannel, uid, elapsed)
        MyApplication.addLog("onRejoinChannelSuccess(channel, $uid, $elapsed")
    }

    override fun onRtmpStreamingStateChanged(rtcChannel: RtcChannel, url: String, state: Int, errCode: Int) {
        super.onRtmpStreamingStateChanged(rtcChannel, url, state, errCode)
        MyApplication.addLog("onRtmpStreamingStateChanged(channel, $url, $state, $errCode")
    }

    override fun onAudioPublishStateChanged(rtcChannel: RtcChannel, oldState: Int, newState: Int, elapseSinceLastState: Int) {
        super.onAudioPublishStateChanged(rtcChannel, oldState, newState, elapseSinceLastState)
        MyApplication.addLog("onAudioPublishStateChanged(channel, $oldState, $newState, $elapseSinceLastState")
    }

    override fun onClientRoleChanged(rtcChannel: RtcChannel, oldRole: Int, newRole: Int) {
        super.onClientRoleChanged(rtcChannel, oldRole, newRole)
        MyApplication.addLog("onClientRoleChanged(channel, $oldRole, $newRole")
    }

    override fun onTranscodingUpdated(rtcChannel: RtcChannel) {
        super.onTranscodingUpdated(rtcChannel)
        MyApplication.addLog("onTranscodingUpdated(channel")
    }

    override fun onVideoPublishStateChanged(rtcChannel: RtcChannel, oldState: Int, newState: Int, elapseSinceLastState: Int) {
        super.onVideoPublishStateChanged(rtcChannel, oldState, newState, elapseSinceLastState)
        MyApplication.addLog("onVideoPublishStateChanged(channel, $oldState, $newState, $elapseSinceLastState")
    }

    /**
     * Like the expiry warning, this only logs; the channel is not given a new token here.
     */
    override fun onRequestToken(rtcChannel: RtcChannel) {
        super.onRequestToken(rtcChannel)
        MyApplication.addLog("onRequestToken(channel")

    }

    override fun onChannelMediaRelayStateChanged(rtcChannel: RtcChannel, state: Int, code: Int) {
        super.onChannelMediaRelayStateChanged(rtcChannel, state, code)
        MyApplication.addLog("onChannelMediaRelayStateChanged(channel,$state, $code")
    }

    override fun onVideoSubscribeStateChanged(rtcChannel: RtcChannel, uid: Int, oldState: Int, newState: Int, elapseSinceLastState: Int) {
        super.onVideoSubscribeStateChanged(rtcChannel, uid, oldState, newState, elapseSinceLastState)
        MyApplication.addLog("onVideoSubscribeStateChanged(channel, $uid, $oldState, $newState, $elapseSinceLastState")
    }

    override fun onStreamMessage(rtcChannel: RtcChannel, uid: Int, streamId: Int, data: ByteArray) {
        super.onStreamMessage(rtcChannel, uid, streamId, data)
        // $data interpolates the ByteArray's toString, which in Kotlin gives the array type and
        // identity hash rather than the bytes, so the payload itself never reaches the log.
        MyApplication.addLog("onStreamMessage(channel, $uid, $streamId, $data")
    }

    override fun onRemoteVideoStats(rtcChannel: RtcChannel, stats: IRtcEngineEventHandler.RemoteVideoStats) {
        super.onRemoteVideoStats(rtcChannel, stats)
        MyApplication.addLog("onRemoteVideoStats(channel, $stats")
    }

    override fun onRemoteAudioStateChanged(rtcChannel: RtcChannel?, uid: Int, state: Int, reason: Int, elapsed: Int) {
        super.onRemoteAudioStateChanged(rtcChannel, uid, state, reason, elapsed)
        MyApplication.addLog("onRemoteAudioStateChanged(channel, $uid, $state, $reason, $elapsed")
        // Every remote audio state is logged, but only state 3 also raises a toast about the other
        // side's network with reason appended; the when has no else, so other states pass
        // silently.
        when (state) {
            // remote audio frozen
            3 -> {
                MyApplication.toast("对方网络不稳定($reason)", delay = Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * Connection loss is only logged; the user sees a toast only if onConnectionStateChanged also
     * reports one of its four states.
     */
    override fun onConnectionLost(rtcChannel: RtcChannel) {
        super.onConnectionLost(rtcChannel)
        MyApplication.addLog("onConnectionLost(channel")

    }

    override fun onAudioSubscribeStateChanged(rtcChannel: RtcChannel, uid: Int, oldState: Int, newState: Int, elapseSinceLastState: Int) {
        super.onAudioSubscribeStateChanged(rtcChannel, uid, oldState, newState, elapseSinceLastState)
        MyApplication.addLog("onAudioSubscribeStateChanged(channel, $uid, $oldState, $newState, $elapseSinceLastState")

    }

    override fun onRemoteSubscribeFallbackToAudioOnly(rtcChannel: RtcChannel, uid: Int, isFallbackOrRecover: Boolean) {
        super.onRemoteSubscribeFallbackToAudioOnly(rtcChannel, uid, isFallbackOrRecover)
        MyApplication.addLog("onRemoteSubscribeFallbackToAudioOnly(channel, $uid, $isFallbackOrRecover")
    }

    /**
     * The remote video counterpart of onRemoteAudioStateChanged only logs, with no toast for any
     * state.
     */
    override fun onRemoteVideoStateChanged(rtcChannel: RtcChannel?, uid: Int, state: Int, reason: Int, elapsed: Int) {
        super.onRemoteVideoStateChanged(rtcChannel, uid, state, reason, elapsed)
        MyApplication.addLog("onRemoteVideoStateChanged(channel, $uid, $state,$reason, $elapsed")
    }


}
