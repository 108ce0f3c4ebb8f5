/*
 * Receives RTC engine events as an IRtcEngineEventHandler and writes each one to the debug log; it
 * changes no other state and sends nothing back to the engine. Every override builds one message
 * by joining the callback name and its arguments with string concatenation, then passes it to
 * Log.d under a tag private to the class. The class holds no field except that tag, so callbacks
 * share no state and may arrive in whatever order the engine uses. The class is open, so it can be
 * subclassed to override only the events that need real handling, and the rest keep this logging.
 */
package com.prirevio.chat.chat.rtc

import android.graphics.Rect
import android.util.Log

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.models.UserInfo

/**
 * None of these overrides calls super. A subclass that overrides one of them again loses its log
 * line unless it calls super itself.
 */
open class RtcHandler : IRtcEngineEventHandler() {
    /**
     * This private val shadows the package-level TAG const of the same name. Every log line in
     * this class therefore goes out under "NEW RTC", not "SingleChatService".
     */
    private val TAG = "NEW RTC"
    /**
     * Int operands become decimal text through String concatenation. For example, elapsed 85 logs
     * "onFirstLocalAudioFrame elapsed :85".
     */
    override fun onFirstLocalAudioFrame(elapsed: Int) {
        Log.d(TAG, "onFirstLocalAudioFrame elapsed :" + elapsed)

    }

    override fun onFirstRemoteAudioFrame(uid: Int, elapsed: Int) {
        Log.d(TAG, "onFirstRemoteAudioFrame uid:" + uid + ", elapsed:" + elapsed)

    }

    override fun onLocalVideoStat(sentBitrate: Int, sentFrameRate: Int) {
        Log.d(TAG, "onLocalVideoStat sentBitrate:" + sentBitrate + ", sentFrameRate:" + sentFrameRate)

    }

    /**
     * delay and lost are Short, and concatenation prints them as plain decimals. For example, uid
     * 3, quality 1, delay 40, lost 0 logs "onAudioQuality uid:3, quality: 1 , delay: 40 , lost:
     * 0".
     */
    override fun onAudioQuality(uid: Int, quality: Int, delay: Short, lost: Short) {
        Log.d(TAG, "onAudioQuality uid:" + uid + ", quality: " + quality + " , delay: " + delay + " , lost: " + lost)

    }

    /**
     * The message shortens the callback name to "on1RemoteVideoFrame", so a log search for the
     * full method name will not match this line.
     */
    override fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int, elapsed: Int) {
        Log.d(TAG, "on1RemoteVideoFrame uid:" + uid + " w:" + width + " height:" + height + " elapsed:" + elapsed)

    }

    override fun onRemoteAudioTransportStats(uid: Int, delay: Int, lost: Int, rxKBitRate: Int) {
        Log.d(TAG, "onRemAuTranState uid:" + uid + ",delay:" + delay + ",lost:" + lost + ",rxKBitRate:" + rxKBitRate)

    }

    /**
     * api and result are nullable. A null is concatenated as the text "null" and does not throw.
     */
    override fun onApiCallExecuted(error: Int, api: String?, result: String?) {
        Log.d(TAG, " onApiCallExecuted error: " + error + ", api: " + api + " , result: " + result)
    }

    override fun onRemoteVideoTransportStats(uid: Int, delay: Int, lost: Int, rxKBitRate: Int) {
        Log.d(TAG, "onReViTransStats uid" + uid + ",delay: " + delay + ",lost:" + lost + ",rxKBitRate:" + rxKBitRate)

    }

    override fun onStreamUnpublished(url: String?) {
        Log.d(TAG, "onStreamUnpublished url" + url)
    }

    override fun onVideoStopped() {
        Log.d(TAG, "onVideoStopped l")
    }

    override fun onStreamPublished(url: String?, error: Int) {
        Log.d(TAG, "onStreamPublished url" + url + " error " + error)
    }

    /**
     * muted prints as "true" or "false", and the uid number follows its label with no space. For
     * example, uid 9 with muted true logs "onUserMuteVideo uid9 muted true".
     */
    override fun onUserMuteVideo(uid: Int, muted: Boolean) {
        Log.d(TAG, "onUserMuteVideo uid" + uid + " muted " + muted)
    }

    override fun onMicrophoneEnabled(enabled: Boolean) {
        Log.d(TAG, "onMicrophoneEnabled enabled" + enabled)
    }

    override fun onConnectionBanned() {
        Log.d(TAG, "onConnectionBanned")
    }

    override fun onCameraReady() {
        Log.d(TAG, "onCameraReady")
    }

    override fun onUserEnableLocalVideo(uid: Int, enabled: Boolean) {
        Log.d(TAG, "onUserEnableLocalVideo uid" + uid + " enabled " + enabled)
    }

    override fun onConnectionInterrupted() {
        Log.d(TAG, "onConnectionInterrupted")
    }

    override fun onAudioMixingFinished() {
        Log.d(TAG, "onAudioMixingFinished")

    }

    /**
     * For example, uid 5, delay 30, receivedBitrate 400 and receivedFrameRate 15 log
     * "onRemoteVideoStat uid5 delay 30 receBit: 400, receFram 15".
     */
    override fun onRemoteVideoStat(uid: Int, delay: Int, receivedBitrate: Int, receivedFrameRate: Int) {
        Log.d(
            TAG,
            "onRemoteVideoStat uid" + uid + " delay " + delay + " receBit: " + receivedBitrate + ", receFram " + receivedFrameRate
        )

    }

    override fun onUserMuteAudio(uid: Int, muted: Boolean) {
        Log.d(TAG, "onUserMuteAudio  uid" + uid + " muted " + muted)
    }

    override fun onFirstRemoteAudioDecoded(uid: Int, elapsed: Int) {
        Log.d(TAG, "onFirstRemoteAudioDecoded  uid" + uid + " elapsed " + elapsed)
    }

    override fun onUserEnableVideo(uid: Int, enabled: Boolean) {
        Log.d(TAG, "onUserEnableVideo  uid" + uid + " enabled " + enabled)
    }

    /**
     * The stats object enters the message through its toString, so the logged text depends on that
     * class. A null stats logs "null".
     */
    override fun onRemoteAudioStats(stats: RemoteAudioStats?) {
        Log.d(TAG, "onRemoteAudioStats  stats" + stats)
    }

    override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        Log.d(TAG, "onRejoinChannelSuccess  channel" + channel + " uid" + uid + " elapsed " + elapsed)

    }

    override fun onLocalVideoStats(stats: LocalVideoStats?) {
        Log.d(TAG, "onLocalVideoStats  stats" + stats)

    }

    /**
     * All five Int arguments appear in call order, and the message ends with a trailing space.
     */
    override fun onStreamMessageError(uid: Int, streamId: Int, error: Int, missed: Int, cached: Int) {
        Log.d(
            TAG,
            "onStreamMessageError uid" + uid + " streamId" + streamId + " error" + error + " missed" + missed + " cached" + cached + " "
        )

    }

    override fun onWarning(warn: Int) {
        Log.d(TAG, "onWarning warn" + warn + " ")

    }

    /**
     * The Boolean is logged as it is. The message shortens the method name to
     * "onLocalPublishFallbackToAudio".
     */
    override fun onLocalPublishFallbackToAudioOnly(isFallbackOrRecover: Boolean) {
        Log.d(TAG, "onLocalPublishFallbackToAudio isFallbackOrRecover" + isFallbackOrRecover)

    }

    override fun onMediaEngineStartCallSuccess() {
        Log.d(TAG, "onMediaEngineStartCallSuccess   ")

    }

    override fun onStreamInjectedStatus(url: String?, uid: Int, status: Int) {
        Log.d(TAG, "onStreamInjectedStatus url" + url + " status" + status + " uid" + uid + " ")

    }

    override fun onActiveSpeaker(uid: Int) {
        Log.d(TAG, "onActiveSpeaker  uid" + uid + " ")

    }

    override fun onLocalAudioStats(stats: LocalAudioStats?) {
        Log.d(TAG, "onLocalAudioStats  stats" + stats + " ")
    }

    override fun onRemoteSubscribeFallbackToAudioOnly(uid: Int, isFallbackOrRecover: Boolean) {
        Log.d(TAG, "onUserEnableVideo  uid" + uid + " ")

    }

    override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
        Log.d(TAG, "onAudioMixingStateChanged  state" + state + " errorCode" + errorCode)

    }

    /**
     * Like the other stats callbacks, this logs only the object's text form and keeps no
     * reference, so nothing here can be read back later.
     */
    override fun onRtcStats(stats: RtcStats?) {
        Log.d(TAG, "onRtcStats  stats" + stats + " ")

    }

    override fun onAudioRouteChanged(routing: Int) {
        Log.d(TAG, "onAudioRouteChanged  routing" + routing + " ")

    }

    override fun onNetworkTypeChanged(type: Int) {
        Log.d(TAG, "onNetworkTypeChanged  type" + type + " ")

    }

    override fun onLocalAudioStateChanged(state: Int, error: Int) {
        Log.d(TAG, "onLocalAudioStateChanged  state" + state + "  error" + error)

    }

    override fun onLastmileQuality(quality: Int) {
        Log.d(TAG, "onLastmileQuality  quality" + quality + " ")

    }

    /**
     * A null rect is concatenated as "null"; otherwise the Rect's own toString supplies the
     * coordinates.
     */
    override fun onCameraExposureAreaChanged(rect: Rect?) {
        Log.d(TAG, "onCameraExposureAreaChanged  rect" + rect + " ")

    }

    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
        Log.d(
            TAG,
            "on1RemVideoDecoded  uid" + uid + " width" + width + " height" + height + " elapsed" + elapsed
        )
    }

    override fun onLocalVideoStateChanged(localVideoState: Int, error: Int) {
        Log.d(TAG, "onLocalVideoStateChanged  localVideoState" + localVideoState + " error" + error)

    }

    override fun onTranscodingUpdated() {
        Log.d(TAG, "onTranscodingUpdated  ")

    }

    override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
        Log.d(TAG, "onClientRoleChanged  oldRole" + oldRole + " newRole" + newRole)

    }

    /**
     * The event is only logged. This handler neither ends the call nor changes currentStatus when
     * a peer goes offline, so that work is left to any overriding subclass.
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        Log.d(TAG, "onUserOffline  uid" + uid + " reason" + reason + " ")

    }

    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
        Log.d(TAG, "onNetworkQuality  uid" + uid + " txQuality" + txQuality + " rxQuality" + rxQuality)

    }

    /**
     * For example, uid 2, width 640, height 480, rotation 90 logs "onVideoSizeChanged  uid2
     * width640 height480 rotation:90".
     */
    override fun onVideoSizeChanged(uid: Int, width: Int, height: Int, rotation: Int) {
        Log.d(
            TAG,
            "onVideoSizeChanged  uid" + uid + " width" + width + " height" + height + " rotation:" + rotation
        )

    }

    override fun onLastmileProbeResult(result: LastmileProbeResult?) {
        Log.d(TAG, "onLastmileProbeResult  result" + result)

    }

    override fun onChannelMediaRelayEvent(code: Int) {
        Log.d(TAG, "onChannelMediaRelayEvent  code" + code + " ")

    }

    override fun onLocalUserRegistered(uid: Int, userAccount: String?) {
        Log.d(TAG, "onLocalUserRegistered  uid" + uid + "  userAccount:" + userAccount)

    }

    /**
     * Errors go to the log at debug level through Log.d, the same as every other event here, not
     * through Log.e.
     */
    override fun onError(err: Int) {
        Log.d(TAG, "onError  err" + err)

    }

    override fun onUserInfoUpdated(uid: Int, userInfo: UserInfo?) {
        Log.d(TAG, "onUserInfoUpdated  uid" + uid + "  userInfo:" + userInfo)

    }

    override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        Log.d(
            TAG,
            "onRemoAudioStaChanged uid" + uid + " state" + state + " reason" + reason + " elapsed:" + elapsed
        )

    }

    /**
     * No uid or channel is stored, so nothing in this class can later compare events against the
     * local user.
     */
    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        Log.d(TAG, "onJoinChannelSuccess channel" + channel + "  uid" + uid + "  elapsed:" + elapsed)

    }

    override fun onLeaveChannel(stats: RtcStats?) {
        Log.d(TAG, "onLeaveChannel  stats" + stats)

    }

    /**
     * state and reason are logged as raw Int codes, with no mapping to names.
     */
    override fun onConnectionStateChanged(state: Int, reason: Int) {
        Log.d(TAG, "onConnectionStateChanged  state" + state + "  reason:" + reason)

    }

    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        Log.d(
            TAG,
            "onRemoteVideoStateChanged  uid" + uid + " reason" + reason + " elapsed:" + elapsed
        )
    }

    override fun onConnectionLost() {
        Log.d(TAG, "onConnectionLost  ")
    }

    override fun onRemoteVideoStats(stats: RemoteVideoStats?) {
        Log.d(TAG, "onRemoteVideoStats  stats" + stats + "  ")
    }

    override fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) {
        Log.d(TAG, "onFirstLocalVideoFrame  width" + width + " height" + height + " elapsed:" + elapsed)

    }

    override fun onAudioEffectFinished(soundId: Int) {
        Log.d(TAG, "onAudioEffectFinished  soundId" + soundId)

    }

    override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?) {
        Log.d(TAG, "onStreamMessage  uid" + uid + "  streamId:" + streamId + " data" + data)

    }

    override fun onCameraFocusAreaChanged(rect: Rect?) {
        Log.d(TAG, "onCameraFocusAreaChanged  rect" + rect)

    }

    override fun onMediaEngineLoadSuccess() {
        Log.d(TAG, "onMediaEngineLoadSuccess  ")

    }

    override fun onChannelMediaRelayStateChanged(state: Int, code: Int) {
        Log.d(TAG, "onChannelMediaRelayStateChanged  state" + state + "  code:" + code)

    }


    /**
     * No new token is fetched or handed to the engine here. The callback only records that the
     * engine asked for one.
     */
    override fun onRequestToken() {
        Log.d(TAG, "onRequestToken ")

    }


    override fun onRtmpStreamingStateChanged(url: String?, state: Int, errCode: Int) {
        Log.d(TAG, "onRtmpStreamingStateChanged  url" + url + "  state:" + state + " errCode" + errCode)
    }

    override fun onAudioVolumeIndication(speakers: Array<out AudioVolumeInfo>?, totalVolume: Int) {
        Log.d(TAG, "onAudioVolumeIndication  uid" + speakers + "  totalVolume:" + totalVolume)

    }

    /**
     * For example, uid 12 joining after 340 logs "onUserJoined  uid12  elapsed:340".
     */
    override fun onUserJoined(uid: Int, elapsed: Int) {
        Log.d(TAG, "onUserJoined  uid" + uid + "  elapsed:" + elapsed)
    }

    /**
     * The token argument is left out of the message, so only the fact that this event fired is
     * logged.
     */
    override fun onTokenPrivilegeWillExpire(token: String?) {
        Log.d(TAG, "onTokenPrivilegeWillExpire ")

    }
}
