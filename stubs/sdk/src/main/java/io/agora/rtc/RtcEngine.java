// Stand-in for the Agora RTC SDK (the real SDK is a network service; no media, no network). The engine keeps
// only its channel state: joinChannel reports onJoinChannelSuccess and leaveChannel onLeaveChannel
// through the handler, on the main thread. Renderer views are empty SurfaceViews; the audio and
// video settings are accepted and ignored. A test announces a remote user with
// remoteUserJoined/remoteUserOffline.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RtcEngine {
    private static RtcEngine instance;
    private static Handler mainHandler;

    private final IRtcEngineEventHandler handler;
    final List<RtcChannel> channels = new ArrayList<>();
    private String joinedChannel;
    private int nextUid = 1000;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The context and appId are never read, and each call replaces the one engine, while the SDK
     * checks the App ID it is given.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        instance = new RtcEngine(handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) instance.channels.clear();
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    static synchronized void post(Runnable r) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }

    /**
     * A zero uid is numbered from a counter that starts at 1000, while the SDK has its server
     * assign the uid.
     */
    synchronized int uidFor(int optionalUid) {
        return optionalUid != 0 ? optionalUid : nextUid++;
    }

    /**
     * The token is never checked, so this join always reports success with an elapsed time of 0,
     * while the SDK fails a join with a token it does not accept.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        final int uid = uidFor(optionalUid);
        synchronized (this) {
            joinedChannel = channelName;
        }
        if (handler != null) post(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
        return 0;
    }

    public int leaveChannel() {
        boolean wasJoined;
        synchronized (this) {
            wasJoined = joinedChannel != null;
            joinedChannel = null;
        }
        if (wasJoined && handler != null) {
            // The stats are a newly built RtcStats, not the statistics the SDK gathers over the
            // session.
            post(() -> handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        }
        return 0;
    }

    public synchronized RtcChannel createRtcChannel(String channelId) {
        RtcChannel channel = new RtcChannel(this, channelId);
        channels.add(channel);
        return channel;
    }

    public int enableVideo() {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    /**
     * Test hook: a remote user with this uid joins. The engine handler gets onUserJoined and
     * onFirstRemoteVideoDecoded if the engine joined a channel; every joined RtcChannel's handler
     * gets onUserJoined.
     */
    public static void remoteUserJoined(int uid) {
        RtcEngine engine;
        synchronized (RtcEngine.class) {
            engine = instance;
        }
        if (engine == null) return;
        boolean joined;
        List<RtcChannel> joinedChannels = new ArrayList<>();
        synchronized (engine) {
            joined = engine.joinedChannel != null;
            for (RtcChannel c : engine.channels) if (c.isJoined()) joinedChannels.add(c);
        }
        if (joined && engine.handler != null) {
            post(() -> {
                engine.handler.onUserJoined(uid, 0);
                // The size is always 240 by 240 with an elapsed time of 0, while the SDK reports
                // the decoded stream's own dimensions.
                engine.handler.onFirstRemoteVideoDecoded(uid, 240, 240, 0);
            });
        }
        // The remote user's audio and video then start (state 1, starting).
        for (RtcChannel c : joinedChannels) c.report(h -> {
            h.onUserJoined(c, uid, 0);
            h.onRemoteAudioStateChanged(c, uid, 1, 0, 0);
            h.onRemoteVideoStateChanged(c, uid, 1, 0, 0);
        });
    }

    /** Test hook: the remote user with this uid leaves (reason 0, quit). */
    public static void remoteUserOffline(int uid) {
        RtcEngine engine;
        synchronized (RtcEngine.class) {
            engine = instance;
        }
        if (engine == null) return;
        boolean joined;
        List<RtcChannel> joinedChannels = new ArrayList<>();
        synchronized (engine) {
            joined = engine.joinedChannel != null;
            for (RtcChannel c : engine.channels) if (c.isJoined()) joinedChannels.add(c);
        }
        if (joined && engine.handler != null) post(() -> engine.handler.onUserOffline(uid, 0));
        for (RtcChannel c : joinedChannels) c.report(h -> h.onUserOffline(c, uid, 0));
    }
}
