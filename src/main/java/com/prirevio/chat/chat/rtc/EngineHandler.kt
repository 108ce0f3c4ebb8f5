/*
 * Logs each RTC engine event that this handler overrides, and leaves all other handling to the
 * base class. Each override first calls the matching super method. It then passes
 * MyApplication.addLog one string: the callback name followed by its arguments, rendered through
 * Kotlin string templates. The engine calls these methods, not app code, so the log order follows
 * the order in which the engine reports events. No state is kept between callbacks, so the
 * overrides do not depend on one another or on call order.
 */
package com.prirevio.chat.chat.rtc

import android.graphics.Rect
import com.prirevio.core.MyApplication
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.models.UserInfo

/**
 * Declared open so a call screen can subclass it to react to events; an override that skips the
 * super call here also drops that event's log line.
 */
open class EngineHandler : IRtcEngineEventHandler() {
    override fun onActiveSpeaker(uid: Int) {
        super.onActiveSpeaker(uid)
        // With uid 42 the log line is "onActiveSpeaker 42"; the space is the only separator in
        // this message.
        MyApplication.addLog("onActiveSpeaker $uid")
    }

    override fun onRemoteSubscribeFallbackToAudioOnly(uid: Int, isFallbackOrRecover: Boolean) {
        super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover)
        MyApplication.addLog("onRemoteSubscribeFallbackToAudioOnly $uid $isFallbackOrRecover")
    }

    override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
        super.onAudioMixingStateChanged(state, errorCode)
        MyApplication.addLog("onAudioMixingStateChanged $state $errorCode")
    }

    override fun onAudioRouteChanged(routing: Int) {
        super.onAudioRouteChanged(routing)
        // The argument is appended straight after the name, so routing 3 gives
        // "onAudioRouteChanged3" with no separator.
        MyApplication.addLog("onAudioRouteChanged$routing")
    }

    override fun onNetworkTypeChanged(type: Int) {
        super.onNetworkTypeChanged(type)
        MyApplication.addLog("onNetworkTypeChanged$type")
    }

    override fun onLocalAudioStateChanged(state: Int, error: Int) {
        super.onLocalAudioStateChanged(state, error)
        // The two values are joined by a comma, so state 2 with error 0 logs
        // "onLocalAudioStateChanged2, 0".
        MyApplication.addLog("onLocalAudioStateChanged$state, $error")
    }

    override fun onLastmileQuality(quality: Int) {
        super.onLastmileQuality(quality)
        MyApplication.addLog("onLastmileQuality$quality")
    }

    override fun onCameraExposureAreaChanged(rect: Rect?) {
        super.onCameraExposureAreaChanged(rect)
        // Rect is nullable here; the template renders a null rect as the text "null", and a
        // non-null one through Rect.toString().
        MyApplication.addLog("onCameraExposureAreaChanged$rect")
    }

    override fun onTranscodingUpdated() {
        super.onTranscodingUpdated()
        MyApplication.addLog("onTranscodingUpdated")
    }

    override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
        super.onClientRoleChanged(oldRole, newRole)
        // Both roles are logged as raw engine integers, old first, so a transition reads left to
        // right.
        MyApplication.addLog("onClientRoleChanged($oldRole,$newRole")
    }

    override fun onAudioPublishStateChanged(
        channel: String?,
        oldState: Int,
        newState: Int,
        elapseSinceLastState: Int
    ) {
        super.onAudioPublishStateChanged(channel, oldState, newState, elapseSinceLastState)
        MyApplication.addLog("onAudioPublishStateChanged(channel, $oldState, $newState, $elapseSinceLastState")
    }

    override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        super.onRejoinChannelSuccess(channel, uid, elapsed)
        MyApplication.addLog("onRejoinChannelSuccess(channel, $uid, $elapsed")
    }

    override fun onStreamMessageError(
        uid: Int,
        streamId: Int,
        error: Int,
        missed: Int,
        cached: Int
    ) {
        super.onStreamMessageError(uid, streamId, error, missed, cached)
        MyApplication.addLog("onStreamMessageError($uid, $streamId, $error, $missed, $cached")
    }

    override fun onLocalPublishFallbackToAudioOnly(isFallbackOrRecover: Boolean) {
        super.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover)
        MyApplication.addLog("onLocalPublishFallbackToAudioOnly$isFallbackOrRecover")
    }

    override fun onMediaEngineStartCallSuccess() {
        super.onMediaEngineStartCallSuccess()
        MyApplication.addLog("onMediaEngineStartCallSuccess(")
    }

    override fun onRtmpStreamingEvent(url: String?, error: Int) {
        super.onRtmpStreamingEvent(url, error)
        MyApplication.addLog("onRtmpStreamingEvent($url, $error")
    }

    override fun onStreamInjectedStatus(url: String?, uid: Int, status: Int) {
        super.onStreamInjectedStatus(url, uid, status)
        MyApplication.addLog("onStreamInjectedStatus($url, $uid, $status")
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        super.onJoinChannelSuccess(channel, uid, elapsed)
        // Only uid and elapsed are interpolated; with uid 7 and elapsed 120 the message ends in ",
        // 7, 120".
        MyApplication.addLog("onJoinChannelSuccesschannel, $uid, $elapsed")
    }

    override fun onLeaveChannel(stats: RtcStats?) {
        super.onLeaveChannel(stats)
        // RtcStats is written through its toString(), and a null stats object appears as "null".
        MyApplication.addLog("onLeaveChannel$stats")
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        super.onConnectionStateChanged(state, reason)
        // state and reason are logged as raw integers; mapping them to connection states is left
        // to whoever reads the log.
        MyApplication.addLog("onConnectionStateChanged$state, $reason")
    }

    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
        MyApplication.addLog("onRemoteVideoStateChanged$uid, $state, $reason, $elapsed")
    }

    override fun onFacePositionChanged(
        imageWidth: Int,
        imageHeight: Int,
        faces: Array<out AgoraFacePositionInfo>?
    ) {
        super.onFacePositionChanged(imageWidth, imageHeight, faces)
        // faces is an array, and a Kotlin template renders an array through Object.toString(), so
        // the line carries a type-and-hash token rather than the face entries; null gives "null".
        MyApplication.addLog("onFacePositionChanged($imageWidth, $imageHeight, $faces")
    }

    override fun onAudioSubscribeStateChanged(
        channel: String?,
        uid: Int,
        oldState: Int,
        newState: Int,
        elapseSinceLastState: Int
    ) {
        super.onAudioSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState)
        MyApplication.addLog("onAudioSubscribeStateChanged(channel, $uid, $oldState, $newState, $elapseSinceLastState")
    }

    override fun onConnectionLost() {
        super.onConnectionLost()
        MyApplication.addLog("onConnectionLost(")
    }

    override fun onRemoteVideoStats(stats: RemoteVideoStats?) {
        super.onRemoteVideoStats(stats)
        // Each stats report is logged whole through toString(), adding one log line per call.
        MyApplication.addLog("onRemoteVideoStats$stats")
    }

    override fun onFirstLocalVideoFramePublished(elapsed: Int) {
        super.onFirstLocalVideoFramePublished(elapsed)
        MyApplication.addLog("onFirstLocalVideoFramePublished$elapsed")
    }

    override fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) {
        super.onFirstLocalVideoFrame(width, height, elapsed)
        MyApplication.addLog("onFirstLocalVideoFrame($width, $height, $elapsed")
    }

    override fun onAudioEffectFinished(soundId: Int) {
        super.onAudioEffectFinished(soundId)
        MyApplication.addLog("onAudioEffectFinished($soundId")
    }

    override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?) {
        super.onStreamMessage(uid, streamId, data)
        // The ByteArray payload is likewise rendered by reference, so the message bytes never
        // reach the log; only uid and streamId identify the message.
        MyApplication.addLog("onStreamMessage($uid, $streamId, $data")
    }

    override fun onFirstLocalAudioFramePublished(elapsed: Int) {
        super.onFirstLocalAudioFramePublished(elapsed)
        MyApplication.addLog("onFirstLocalAudioFramePublished$elapsed")
    }

    override fun onCameraFocusAreaChanged(rect: Rect?) {
        super.onCameraFocusAreaChanged(rect)
        MyApplication.addLog("onCameraFocusAreaChanged($rect")
    }

    override fun onMediaEngineLoadSuccess() {
        super.onMediaEngineLoadSuccess()
        MyApplication.addLog("onMediaEngineLoadSuccess(")
    }

    override fun onVideoSubscribeStateChanged(
        channel: String?,
        uid: Int,
        oldState: Int,
        newState: Int,
        elapseSinceLastState: Int
    ) {
        super.onVideoSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState)
        MyApplication.addLog("onVideoSubscribeStateChanged(channel, $uid,$oldState, $newState, $elapseSinceLastState")
    }

    override fun onChannelMediaRelayStateChanged(state: Int, code: Int) {
        super.onChannelMediaRelayStateChanged(state, code)
        MyApplication.addLog("onChannelMediaRelayStateChanged($state, $code")
    }

    /**
     * This override renews nothing itself; a subclass that handles the token request should keep
     * the super call so this log line stays.
     */
    override fun onRequestToken() {
        super.onRequestToken()
        MyApplication.addLog("onRequestToken(")
    }

    override fun onVideoPublishStateChanged(
        channel: String?,
        oldState: Int,
        newState: Int,
        elapseSinceLastState: Int
    ) {
        super.onVideoPublishStateChanged(channel, oldState, newState, elapseSinceLastState)
        MyApplication.addLog("onVideoPublishStateChanged(channel, $oldState, $newState, $elapseSinceLastState")
    }

    override fun onRtmpStreamingStateChanged(url: String?, state: Int, errCode: Int) {
        super.onRtmpStreamingStateChanged(url, state, errCode)
        MyApplication.addLog("onRtmpStreamingStateChanged($url, state, $errCode")
    }

    override fun onAudioVolumeIndication(
        speakers: Array<out AudioVolumeInfo>?,
        totalVolume: Int
    ) {
        super.onAudioVolumeIndication(speakers, totalVolume)
        // speakers is also rendered by array reference, so per-speaker volumes are not logged;
        // totalVolume is the only volume value recorded.
        MyApplication.addLog("onAudioVolumeIndication($speakers, $totalVolume")
    }

    /**
     * onUserJoined and onUserOffline both log the uid first, so the two lines for one remote user
     * can be matched by that number.
     */
    override fun onUserJoined(uid: Int, elapsed: Int) {
        super.onUserJoined(uid, elapsed)
        MyApplication.addLog("onUserJoined($uid, $elapsed")
    }

    override fun onTokenPrivilegeWillExpire(token: String?) {
        super.onTokenPrivilegeWillExpire(token)
        // The token itself is a credential and is kept out of the log
        MyApplication.addLog("onTokenPrivilegeWillExpire(")
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        super.onUserOffline(uid, reason)
        MyApplication.addLog("onUserOffline($uid, $reason")
    }

    override fun onVideoSizeChanged(uid: Int, width: Int, height: Int, rotation: Int) {
        super.onVideoSizeChanged(uid, width, height, rotation)
        // Width, height and rotation are logged in the order received; for example, uid 5, 640,
        // 360, 90 gives "onVideoSizeChanged(5, 640, 360, 90".
        MyApplication.addLog("onVideoSizeChanged($uid, $width, $height, $rotation")
    }

    override fun onLastmileProbeResult(result: LastmileProbeResult?) {
        super.onLastmileProbeResult(result)
        // The probe result is logged through its toString(); null prints as "null".
        MyApplication.addLog("onLastmileProbeResult($result")
    }

    override fun onChannelMediaRelayEvent(code: Int) {
        super.onChannelMediaRelayEvent(code)
        MyApplication.addLog("onChannelMediaRelayEvent($code")
    }

    override fun onLocalUserRegistered(uid: Int, userAccount: String?) {
        super.onLocalUserRegistered(uid, userAccount)
        // Unlike the token callback, the user account string is logged exactly as given, so it
        // appears in plain text in the log.
        MyApplication.addLog("onLocalUserRegistered($uid, $userAccount")
    }

    override fun onError(err: Int) {
        super.onError(err)
        // Only the integer code is logged; nothing here reacts to the error beyond what the base
        // class does.
        MyApplication.addLog("onError($err")
    }

    override fun onUserInfoUpdated(uid: Int, userInfo: UserInfo?) {
        super.onUserInfoUpdated(uid, userInfo)
        MyApplication.addLog("onUserInfoUpdated($uid, $userInfo")
    }

    override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        super.onRemoteAudioStateChanged(uid, state, reason, elapsed)
        MyApplication.addLog("onRemoteAudioStateChanged($uid, $state, $reason, $elapsed")
    }
}
