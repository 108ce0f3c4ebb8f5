// Stand-in for the Agora RTC SDK (the real SDK is a network service; no media, no network): the events of
// one RtcChannel, all no-ops, that a handler overrides.
package io.agora.rtc;

/**
 * Empty callbacks that a channel handler overrides, as in the Agora SDK's own class, but this stub
 * leaves out some of Agora's callbacks, such as onChannelError and onRtcStats. A method written
 * for one of those is not an override here, and nothing calls it.
 */
public abstract class IRtcChannelEventHandler {

    public void onJoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onUserJoined(RtcChannel rtcChannel, int uid, int elapsed) {
    }

    public void onUserOffline(RtcChannel rtcChannel, int uid, int reason) {
    }

    public void onActiveSpeaker(RtcChannel rtcChannel, int uid) {
    }

    public void onConnectionStateChanged(RtcChannel rtcChannel, int state, int reason) {
    }

    public void onConnectionLost(RtcChannel rtcChannel) {
    }

    public void onChannelMediaRelayEvent(RtcChannel rtcChannel, int code) {
    }

    public void onChannelMediaRelayStateChanged(RtcChannel rtcChannel, int state, int code) {
    }

    public void onVideoSizeChanged(RtcChannel rtcChannel, int uid, int width, int height, int rotation) {
    }

    public void onStreamInjectedStatus(RtcChannel rtcChannel, String url, int uid, int status) {
    }

    public void onRtmpStreamingEvent(RtcChannel rtcChannel, String url, int errCode) {
    }

    public void onRtmpStreamingStateChanged(RtcChannel rtcChannel, String url, int state, int errCode) {
    }

    public void onLocalPublishFallbackToAudioOnly(RtcChannel rtcChannel, boolean isFallbackOrRecover) {
    }

    public void onRemoteSubscribeFallbackToAudioOnly(RtcChannel rtcChannel, int uid, boolean isFallbackOrRecover) {
    }

    public void onTokenPrivilegeWillExpire(RtcChannel rtcChannel, String token) {
    }

    public void onRequestToken(RtcChannel rtcChannel) {
    }

    public void onStreamMessage(RtcChannel rtcChannel, int uid, int streamId, byte[] data) {
    }

    public void onStreamMessageError(RtcChannel rtcChannel, int uid, int streamId, int error, int missed, int cached) {
    }

    public void onClientRoleChanged(RtcChannel rtcChannel, int oldRole, int newRole) {
    }

    public void onTranscodingUpdated(RtcChannel rtcChannel) {
    }

    public void onRemoteVideoStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RemoteVideoStats stats) {
    }

    public void onRemoteAudioStateChanged(RtcChannel rtcChannel, int uid, int state, int reason, int elapsed) {
    }

    public void onRemoteVideoStateChanged(RtcChannel rtcChannel, int uid, int state, int reason, int elapsed) {
    }

    public void onAudioPublishStateChanged(RtcChannel rtcChannel, int oldState, int newState, int elapseSinceLastState) {
    }

    public void onVideoPublishStateChanged(RtcChannel rtcChannel, int oldState, int newState, int elapseSinceLastState) {
    }

    public void onAudioSubscribeStateChanged(RtcChannel rtcChannel, int uid, int oldState, int newState, int elapseSinceLastState) {
    }

    public void onVideoSubscribeStateChanged(RtcChannel rtcChannel, int uid, int oldState, int newState, int elapseSinceLastState) {
    }
}
