package com.prirevio.calls

import com.prirevio.chat.R
import com.prirevio.chat.chat.SingleRTCActivity
import com.prirevio.chat.chat.WaitRTCActivity
import com.prirevio.chat.chat.rtc.FuncVoiceFragment
import io.agora.rtc.RtcEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class IncomingCallTest : CallBase() {
    /** The friend calls by voice: the app rings, the user answers, both are in the call, the friend hangs up. */
    @Test
    fun answeredCall() {
        friends("13970000021", "13970000022")
        home()
        val id = friendCalls("voice")
        showing(WaitRTCActivity::class.java, "邀请你进行语音通话")
        tap(R.id.agreeV)
        assertEquals(id, friendGot("connecting").first)
        showing(SingleRTCActivity::class.java, "语音通话中")
        assertTrue(shown.supportFragmentManager.findFragmentById(R.id.fl_func) is FuncVoiceFragment)
        RtcEngine.remoteUserJoined(friend["chat_id"].asInt)
        talk(1)

        friendSends(JSONObject().put("type", "voice").put("event", "finish").put("extra", JSONObject().put("during", "2")), id)
        until("the call screen closes") { shown.isDestroyed }
    }

    /** The friend calls by video: the user rejects, the friend is told and the ringing screen closes. */
    @Test
    fun rejectedCall() {
        friends("13970000031", "13970000032")
        home()
        val id = friendCalls("video")
        showing(WaitRTCActivity::class.java, "邀请你进行视频通话")
        tap(R.id.rejectV)
        assertEquals(id, friendGot("reject").first)
        talk(2)
        until("the ringing screen closes") { shown.isDestroyed }
    }
}
