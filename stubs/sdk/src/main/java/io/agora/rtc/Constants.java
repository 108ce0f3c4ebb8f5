// Stand-in for the Agora RTC SDK (the real SDK is a network service): the connection state values the
// channel handler compares against.
package io.agora.rtc;

public class Constants {
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_RECONNECTING = 4;
    public static final int CONNECTION_STATE_FAILED = 5;

    private Constants() {
    }
}
