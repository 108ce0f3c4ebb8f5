package com.prirevio.group

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.chat.RoomActivity
import com.prirevio.chat.chat.RoomAddAdapter
import com.prirevio.chat.chat.RoomCallActivity
import com.prirevio.chat.chat.RoomMemberActivity
import com.prirevio.core.sql.MessageType
import io.agora.rtc.RtcEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class RoomTest : GroupBase() {
    /** Who is in the room of the group with [gid], by user id, with status 1 (joined) or 0 (rung). */
    private fun room(gid: Long) = post("/api/ChatRoom/room_detail", "token" to me.token, "gid" to gid)["data"].asJsonArray
        .associate { it.asJsonObject["detail"].asJsonObject.run { get("user_id").asInt to get("status").asInt } }

    @Test
    fun aRoomRingsTwoMembersOneJoinsAndLeavesOneDeclinesAndTheAdminDismissesIt() {
        three("15310000071", "15310000072", "15310000073")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val b = friend["id"].asInt
        val c = third["id"].asInt
        val info = makeGroupInfo(me.token, b, c)
        val group = info["chat_group_id"].asInt
        val gid = info["gid"].asLong
        // B and C have the group on their phones (the app rings only for a group it knows)
        for (m in listOf("15310000072", "15310000073", "15310000071")) { switchToFriend(m); openGroup(group) }
        val chat = openGroup(group)
        chat.findViewById<View>(R.id.tvAdd).performClick()
        val pick = next(chat, RoomMemberActivity::class.java)
        val rv = pick.findViewById<RecyclerView>(R.id.rv)
        waitFor("members") { rv.adapter?.itemCount == 3 }
        for (id in listOf(b, c)) rv.clickRow((0 until 3).first { (rv.adapter as RoomAddAdapter).list[it].friend_id == id })
        pick.findViewById<View>(R.id.tvNext).performClick()
        waitFor("room made") { pick.isFinishing }
        later()
        result(chat, pick)
        val roomA = await(chat, RoomActivity::class.java)
        waitFor("the admin in the room, the others rung") { room(gid) == mapOf(me.id to 1, b to 0, c to 0) }
        // The room opens with the microphone on and the own camera off: the first taps mute and turn it on.
        roomA.findViewById<View>(R.id.iv_silence).performClick()
        assertEquals("on", roomA.findViewById<View>(R.id.iv_silence_s).tag)
        roomA.findViewById<View>(R.id.btn_close_camera).performClick()
        assertEquals("关闭摄像头", roomA.findViewById<Button>(R.id.btn_close_camera).text)

        switchToFriend("15310000072")
        val callB = await(main(), RoomCallActivity::class.java)
        callB.findViewById<View>(R.id.agreeAW).performClick()
        val roomB = next(callB, RoomActivity::class.java)
        waitFor("B joined") { room(gid)[b] == 1 && roomB.data.size == 3 }
        // C's client says it quit while A's stream keeps being decoded in B's room: C's tile goes all the same.
        say("", MessageType.RTCState, JSONObject().put("event", "quit").toString(), from = third, cmd = 8, to = gid)
        ticking("C out of B's room") { RtcEngine.remoteUserJoined(me.chat_id.toInt()); roomB.data.none { it.id == third["chat_id"].asLong } }
        roomB.findViewById<View>(R.id.iv_cancel).performClick()
        waitFor("B left") { b !in room(gid) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(roomB.isFinishing)

        switchToFriend("15310000073")
        val callC = await(main(), RoomCallActivity::class.java)
        callC.findViewById<View>(R.id.cancelAW).performClick()
        waitFor("C declined") { c !in room(gid) }

        switchToFriend("15310000071")
        main()
        roomA.findViewById<View>(R.id.iv_cancel).performClick()
        confirm()
        waitFor("dismissed") { room(gid).isEmpty() && roomA.isFinishing }
    }
}
