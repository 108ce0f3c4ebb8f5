/*
 * Plays one outgoing video call end to end, with the friend answering through events. The call
 * starts from the f_voice bar button and is answered with "connecting". It shows the friend's
 * video once the engine reports them joined. The user then turns it into voice, and it ends when
 * the engine reports the friend gone.
 */
package com.prirevio.calls

import android.widget.FrameLayout
import com.prirevio.chat.R
import com.prirevio.chat.chat.SingleRTCActivity
import com.prirevio.chat.chat.rtc.FuncVideoFragment
import com.prirevio.chat.chat.rtc.FuncVoiceFragment
import io.agora.rtc.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VideoCallTest : CallBase() {
    /** The user calls the friend by video; once answered the friend's video shows; the user turns it into a voice call; the friend leaving ends the call with its length. */
    @Test
    fun videoCallShowsTheFriendAndEndsWhenTheyLeave() {
        friends("15030000011", "15030000012")
        allow()
        openChat().bar(R.id.f_voice)
        showing(SingleRTCActivity::class.java, "正在等待对方接受邀请")
        val (id, call) = friendGot("call")
        // The call placed from the f_voice button reaches the friend typed as video.
        assertEquals("video", call.getString("type"))

        friendSends(call.put("event", "connecting"), id)
        showing(SingleRTCActivity::class.java, "视频通话中")
        assertTrue(shown.supportFragmentManager.findFragmentById(R.id.fl_func) is FuncVideoFragment)
        RtcEngine.remoteUserJoined(friend["chat_id"].asInt)
        talk(1)
        assertEquals("the friend's video", 1, shown.findViewById<FrameLayout>(R.id.fl_remote).childCount)

        tap(R.id.switchV)
        showing(SingleRTCActivity::class.java, "语音通话中")
        assertTrue(shown.supportFragmentManager.findFragmentById(R.id.fl_func) is FuncVoiceFragment)
        // Switching mid-call tells the friend with a "connected" event that is now typed voice.
        assertEquals("voice", friendGot("connected").second.getString("type"))

        // Here the app, not the friend, sends the finish, because losing the remote user ends the
        // call. The timer counts a first second when the friend's audio starts, so talk(1) leads
        // to a length of "2", and the record keeps voice as its type.
        RtcEngine.remoteUserOffline(friend["chat_id"].asInt)
        val (_, record) = friendGot("finish")
        assertEquals("voice", record.getString("type"))
        assertEquals("2", record.getJSONObject("extra").getString("during"))
        until("the call screen closes") { shown.isDestroyed }
    }
}
