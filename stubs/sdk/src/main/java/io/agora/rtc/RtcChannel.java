// Stand-in for the Agora RTC SDK (the real SDK is a network service; no media, no network): one channel of
// the engine. joinChannel reports onJoinChannelSuccess and leaveChannel onLeaveChannel through the
// channel's handler, on the main thread; publish is accepted and sends nothing.
package io.agora.rtc;

import io.agora.rtc.models.ChannelMediaOptions;

public class RtcChannel {
    private final RtcEngine engine;
    private final String channelId;
    private IRtcChannelEventHandler handler;
    private boolean joined;

    RtcChannel(RtcEngine engine, String channelId) {
        this.engine = engine;
        this.channelId = channelId;
    }

    public String channelId() {
        return channelId;
    }

    public synchronized int setRtcChannelEventHandler(IRtcChannelEventHandler handler) {
        this.handler = handler;
        return 0;
    }

    /**
     * The token, optional info and media options are never read, so every join succeeds with an
     * elapsed time of 0, while the SDK refuses a join whose token it does not accept.
     */
    public int joinChannel(String token, String optionalInfo, int optionalUid, ChannelMediaOptions options) {
        int uid = engine.uidFor(optionalUid);
        synchronized (this) {
            joined = true;
        }
        report(h -> h.onJoinChannelSuccess(this, uid, 0));
        return 0;
    }

    public int leaveChannel() {
        boolean wasJoined;
        synchronized (this) {
            wasJoined = joined;
            joined = false;
        }
        if (wasJoined) report(h -> h.onLeaveChannel(this, new IRtcEngineEventHandler.RtcStats()));
        return 0;
    }

    public int publish() {
        return 0;
    }

    public int destroy() {
        synchronized (this) {
            joined = false;
            handler = null;
        }
        synchronized (engine) {
            engine.channels.remove(this);
        }
        return 0;
    }

    synchronized boolean isJoined() {
        return joined;
    }

    interface Event {
        void deliver(IRtcChannelEventHandler handler);
    }

    /** Delivers the event to the handler set when it runs, on the main thread. */
    void report(Event event) {
        RtcEngine.post(() -> {
            IRtcChannelEventHandler h;
            synchronized (this) {
                h = handler;
            }
            if (h != null) event.deliver(h);
        });
    }
}
