// Stand-in for the Agora RTC SDK (the real SDK is a network service): what RtcChannel.joinChannel subscribes
// to. The stand-in carries no media, so the values are only kept.
package io.agora.rtc.models;

public class ChannelMediaOptions {
    public boolean autoSubscribeAudio = true;
    public boolean autoSubscribeVideo = true;
}
