/*
 * Covers calls that end without a conversation: cancelled by either side, answered busy, or left
 * when the caller never joins. Outgoing calls start from the chat's f_phone button after allow()
 * grants the permissions, and the friend first sees them through friendGot("call"). Incoming calls
 * start with friendCalls. Each ending is checked by the app's screen closing and, where the call
 * leaves a trace, by the stored message or the chat's record row.
 */
package com.prirevio.calls

import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.chat.chat.SingleRTCActivity
import com.prirevio.chat.chat.WaitRTCActivity
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class UnansweredTest : CallBase() {
    /** The user calls and cancels before the friend answers: the friend is told, the screen closes. */
    @Test
    fun cancelledCall() {
        friends("15020000041", "15020000042")
        allow()
        openChat().bar(R.id.f_phone)
        showing(SingleRTCActivity::class.java, "正在等待对方接受邀请")
        // This is the id the app gave the call; every later event about the call must carry it.
        val (id, _) = friendGot("call")
        tap(R.id.cancelV)
        assertEquals(id, friendGot("cancel").first)
        talk(2)
        until("the call screen closes") { shown.isDestroyed }
    }

    /** The friend gives up calling before the user answers: the ringing screen closes. */
    @Test
    fun friendCancels() {
        friends("15020000081", "15020000082")
        openChat()
        val id = friendCalls("voice")
        showing(WaitRTCActivity::class.java, "邀请你进行语音通话")
        // This content is built from scratch: offer holds the caller's chat_id, which here is the
        // friend's, since the call comes from them.
        friendSends(JSONObject().put("type", "voice").put("offer", friend["chat_id"].asLong).put("event", "cancel"), id)
        until("the ringing screen closes") { shown.isDestroyed }
    }

    /** The friend answers the user's call busy; while the friend's own call rings, a second one is answered busy. */
    @Test
    fun busy() {
        friends("15020000051", "15020000052")
        allow()
        openChat().bar(R.id.f_phone)
        showing(SingleRTCActivity::class.java, "正在等待对方接受邀请")
        val (id, call) = friendGot("call")
        // The friend's busy answer reuses the app's own call content under its id.
        friendSends(call.put("event", "busy"), id)
        until("the call screen closes") { shown.isDestroyed }
        // The chat opened next must start after the stored call record's second, or its first page
        // leaves the record out.
        opensLater()
        assertEquals("忙线未接听", row(openChat(), MessageType.RTCMsg).second.findViewById<TextView>(R.id.tv_content).text)

        friendCalls("voice")
        showing(WaitRTCActivity::class.java, "邀请你进行语音通话")
        // While the first call rings, a second incoming call is answered busy at once with the
        // second call's id, and the ringing screen keeps the first call's text.
        val second = friendCalls("video")
        assertEquals(second, friendGot("busy").first)
        assertEquals("邀请你进行语音通话", shown.findViewById<TextView>(R.id.statusV).text)
    }

    /** The user answers but the caller never comes into the call: after 5 s it ends as unanswered. */
    @Test
    fun callerNeverJoins() {
        friends("15020000061", "15020000062")
        openChat()
        val id = friendCalls("voice")
        showing(WaitRTCActivity::class.java, "邀请你进行语音通话")
        tap(R.id.agreeV)
        friendGot("connecting")
        showing(SingleRTCActivity::class.java, "语音通话中")
        until("the call ends") { shown.isDestroyed }
        // The call's stored message, loaded by the id the friend gave it, must end with event
        // "timeout".
        assertEquals("timeout", JSONObject(CommonSQL.getInstance(shown).loadMessage(id)!!.content).getString("event"))
    }
}
