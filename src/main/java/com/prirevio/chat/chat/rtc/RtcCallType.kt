/*
 * Lists each call stage for voice and video. Screens compare ss and tt rather than the enum names.
 */
package com.prirevio.chat.chat.rtc

/**
 * State of the one-to-one call: tt is the call type ("voice" or "video"), ss the stage
 * (0 none, 1 calling out, 2 ringing in, 3 in call).
 */
enum class RtcCallType(val tt: String, val ss: Int) {
    /**
     * The empty type and stage 0 never match a "video" check or any stage test for 1, 2 or 3.
     */
    NO_CALL("", 0),
    STATUS_SEND_VOICE("voice", 1),
    STATUS_SEND_VIDEO("video", 1),
    STATUS_RECV_VOICE("voice", 2),
    STATUS_RECV_VIDEO("video", 2),
    STATUS_CONN_VOICE("voice", 3),
    STATUS_CONN_VIDEO("video", 3)
}
