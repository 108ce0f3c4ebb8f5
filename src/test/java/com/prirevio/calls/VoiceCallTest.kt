/*
 * Plays one outgoing voice call end to end and follows its timer across screens. The friend
 * answers with "connecting" and the engine reports them joined. The timer then runs on the call
 * screen, then in the float window while the user is back in the chat, and on the call screen
 * again once the window is tapped. The user hangs up, the friend gets the length, and the chat's
 * record row shows the same length.
 */
package com.prirevio.calls

import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.chat.chat.SingleRTCActivity
import com.prirevio.chat.chat.rtc.FuncVoiceFragment
import com.prirevio.core.sql.MessageType
import io.agora.rtc.RtcEngine
import com.yhao.floatwindow.FloatWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class VoiceCallTest : CallBase() {
    /** The user calls the friend by voice, the friend answers, the timer runs (also in the float window while the user is back in the chat), the user hangs up: the record keeps the length. */
    @Test
    fun voiceCallIsAnsweredTimedAndRecorded() {
        friends("15040000001", "15040000002")
        allow()
        openChat().bar(R.id.f_phone)
        showing(SingleRTCActivity::class.java, "正在等待对方接受邀请")
        val (id, call) = friendGot("call")
        assertEquals("voice", call.getString("type"))
        // offer carries the caller's chat_id, which here is the app user's.
        assertEquals(me.chat_id, call.getLong("offer"))

        friendSends(call.put("event", "connecting"), id)
        showing(SingleRTCActivity::class.java, "语音通话中")
        assertTrue(shown.supportFragmentManager.findFragmentById(R.id.fl_func) is FuncVoiceFragment)
        RtcEngine.remoteUserJoined(friend["chat_id"].asInt)
        talk(2) // the timer counts its first second when the friend's audio starts
        // Two seconds of talk show three: one second counted at audio start, plus two.
        assertEquals("00:03", shown.findViewById<TextView>(R.id.tvTime).text)

        shown.onBackPressed() // the call goes on in the float window, which brings the screen back
        android()
        talk(1)
        assertTrue(FloatWindow.get()!!.isShowing)
        // One more second of talk shows in the float window as 00:04, so the timer keeps running
        // while the call screen is away.
        assertEquals("00:04", FloatWindow.get()!!.view.findViewById<TextView>(R.id.tv_voice).text)
        FloatWindow.get()!!.view.performClick()
        showing(SingleRTCActivity::class.java, "语音通话中")
        // Coming back to the call screen hides the window but keeps it.
        assertFalse(FloatWindow.get()!!.isShowing)

        tap(R.id.cancelV)
        val (_, record) = friendGot("finish")
        // during holds whole seconds, the same 4 the timer showed.
        assertEquals("4", record.getJSONObject("extra").getString("during"))
        until("the call screen closes") { shown.isDestroyed }
        // Once the call is over, the float window is gone altogether.
        assertNull(FloatWindow.get())
        opensLater()
        assertEquals("通话时长 00:04", row(openChat(), MessageType.RTCMsg).second.findViewById<TextView>(R.id.tv_content).text)
    }
}
