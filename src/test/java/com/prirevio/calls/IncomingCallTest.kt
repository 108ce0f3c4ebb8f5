/*
 * Drives calls the friend places to the app's user, from the ringing screen to the call screen or
 * to its close. Each test signs in its own pair of users, so the tests share no users. The
 * friend's side is played by the CallBase helpers: friendCalls places the call, and friendGot
 * answers the id and content of the app's reply with a given event. The friend's later events go
 * out under that same call id.
 */
package com.prirevio.calls

import android.widget.FrameLayout
import com.prirevio.chat.R
import com.prirevio.chat.chat.SingleRTCActivity
import com.prirevio.chat.chat.WaitRTCActivity
import com.prirevio.chat.chat.rtc.FuncVideoFragment
import com.prirevio.chat.chat.rtc.FuncVoiceFragment
import io.agora.rtc.RtcEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class IncomingCallTest : CallBase() {
    /** The friend calls by video: the app rings, the user answers, the friend's video shows, the friend hangs up. */
    @Test
    fun answeredCall() {
        friends("15010000021", "15010000022")
        openChat()
        val id = friendCalls("video")
        showing(WaitRTCActivity::class.java, "邀请你进行视频通话")
        tap(R.id.agreeV)
        val (answer, content) = friendGot("connecting")
        // The app's answer must carry the id of the ringing call and keep the video type the
        // friend asked for.
        assertEquals(id to "video", answer to content.getString("type"))
        showing(SingleRTCActivity::class.java, "视频通话中")
        assertTrue(shown.supportFragmentManager.findFragmentById(R.id.fl_func) is FuncVideoFragment)
        // The friend's video gets a view only after the engine reports the friend's uid as joined;
        // the uid is chat_id narrowed to Int.
        RtcEngine.remoteUserJoined(friend["chat_id"].asInt)
        talk(1)
        assertEquals("the friend's video", 1, shown.findViewById<FrameLayout>(R.id.fl_remote).childCount)

        // The hang-up reuses the connecting content, so it keeps the call's type and offer, and it
        // goes out under the same call id. extra.during "2" is the length the friend reports.
        friendSends(content.put("event", "finish").put("extra", JSONObject().put("during", "2")), id)
        until("the call screen closes") { shown.isDestroyed }
    }

    /** A video call answered with "answer by voice" goes on as a voice call. */
    @Test
    fun videoCallAnsweredByVoice() {
        friends("15010000071", "15010000072")
        openChat()
        friendCalls("video")
        showing(WaitRTCActivity::class.java, "邀请你进行视频通话")
        tap(R.id.switchV)
        // Answering by voice still sends "connecting", but with the type turned to voice.
        assertEquals("voice", friendGot("connecting").second.getString("type"))
        showing(SingleRTCActivity::class.java, "语音通话中")
        assertTrue(shown.supportFragmentManager.findFragmentById(R.id.fl_func) is FuncVoiceFragment)
    }

    /** The friend calls by voice: the user rejects, the friend is told and the ringing screen closes. */
    @Test
    fun rejectedCall() {
        friends("15010000031", "15010000032")
        openChat()
        val id = friendCalls("voice")
        showing(WaitRTCActivity::class.java, "邀请你进行语音通话")
        tap(R.id.rejectV)
        // The reject carries the id of the call it refuses.
        assertEquals(id, friendGot("reject").first)
        talk(2)
        until("the ringing screen closes") { shown.isDestroyed }
    }
}
