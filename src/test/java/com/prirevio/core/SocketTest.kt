/*
 * Checks that a chat message from another user reaches the app over its socket. The test sets that
 * user up through the server's REST side, then signs in as them over raw TCP and sends one text.
 * sendAs writes and reads frames itself: a 12-byte header whose first int is the body length and
 * whose byte 8 is the command, followed by the body. The result is checked in CommonSQL's tables,
 * in the server's stub inbox and, while the app is in front, through BaseActivity's message
 * filter.
 */
package com.prirevio.core

import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.sql.UserModel
import com.prirevio.core.tcp.ChatSender
import com.prirevio.core.tcp.OnMessageFilter
import com.prirevio.core.tcp.TokenSender
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.DataInputStream
import java.net.Socket
import java.nio.ByteBuffer

class SocketTest : AppTest() {
    /**
     * This is a getter, so every use asks CommonSQL for the instance bound to the current
     * Robolectric application.
     */
    private val sql get() = CommonSQL.getInstance(RuntimeEnvironment.getApplication())

    /**
     * The server's stub view of a user's inbox; the tests read its online flag and its messages
     * array.
     */
    private fun inbox(id: Int) = Gson().fromJson(get("/stub/inbox?user_id=$id"), JsonObject::class.java)

    /** A second user, befriended with me through the server's REST side. */
    private fun friendOf(me: UserModel, mobile: String) = register(mobile).also {
        // The request goes out with my token and is accepted with the new user's token, so
        // add_friend must come before pass_friend.
        post("/api/Friend/add_friend", "token" to me.token, "friend_id" to it["id"].asInt)
        post("/api/Friend/pass_friend", "token" to it["token"].asString, "friend_id" to me.id)
    }

    /** The other user's device: signs in on the server's TCP side and sends one text (cmd 4 to a user, 8 to a group); returns its id once acked. */
    private fun sendAs(other: JsonObject, cmd: Int, to: Long, text: String): Long = Socket(System.getProperty("chat.tcp.host"), 23000).use { s ->
        val input = DataInputStream(s.getInputStream())
        // Reads one frame. ByteBuffer is big-endian, so header bytes 0,0,0,4 give a 4-byte body,
        // which readFully reads in full before returning.
        fun read(): Pair<Int, ByteArray> {
            val head = ByteArray(12).also { input.readFully(it) }
            return head[8].toInt() to ByteArray(ByteBuffer.wrap(head).getInt(0)).also { input.readFully(it) }
        }
        s.getOutputStream().write(TokenSender(other["chat_token"].asString, "other-device").parse())
        // Sign-in must be answered with command 3 whose body starts with the int 0.
        assertEquals(3 to 0, read().let { it.first to ByteBuffer.wrap(it.second).getInt(0) })
        val m = MessageModel().apply {
            this.cmd = cmd; objName = MessageType.TxtMsg.rcName; content = JSONObject().put("content", text).toString()
            // timeStamp is the id in seconds: an id of 5_000 ms gives 5.
            senderId = other["chat_id"].asLong; receiverId = to; messageId = System.currentTimeMillis(); timeStamp = (messageId / 1000).toInt()
        }
        s.getOutputStream().write(ChatSender(m).parse())
        var ack = read()
        // Frames other than command 5 are read and dropped until the ack comes.
        while (ack.first != 5) ack = read()
        // Byte 4 of the ack's body must be 0 for the send to count as accepted.
        assertEquals(0, ack.second[4].toInt())
        m.messageId
    }

    @Test
    fun aFriendsMessageIsStoredAndReachesTheScreenInFront() {
        val me = signIn("15200000021")
        val other = friendOf(me, "15200000022")
        val main = start(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tab2).performClick()
        // The text is sent only once the server reports the app's socket online and the friend's
        // row is in the local table.
        waitFor("socket signed in and friend listed") { inbox(me.id)["online"].asBoolean && sql.loadFriend(other["id"].asInt) != null }
        val got = mutableListOf<MessageModel>()
        // onMessageFilter is a static field, so this test sets it itself and clears it in finally;
        // cmd 4 and the friend's id select the private messages from this sender.
        BaseActivity.onMessageFilter = object : OnMessageFilter {
            override val cmd = 4
            override val filterTargetId = other["id"].asInt
            override fun onMessageFilter(model: MessageModel) { got += model }
            override fun onAlreadyRead(messageId: Long) {}
        }
        try {
            val id = sendAs(other, 4, me.chat_id, "你好")
            waitFor("handed to the screen in front") { got.isNotEmpty() }
            assertEquals(id, got[0].messageId)
            assertEquals("你好", JSONObject(sql.loadMessage(id)!!.content).getString("content"))
        } finally {
            BaseActivity.onMessageFilter = null
        }
    }

    @Test
    fun aMessageSentWhileOfflineArrivesOnTheNextSync() {
        val me = signIn("15200000023")
        val other = friendOf(me, "15200000024")
        val id = sendAs(other, 4, me.chat_id, "稍后")
        start(MainActivity::class.java)
        // The app was not running when the text went out, so only the sync on start can store it;
        // loadHistory holds the newest message of the conversation with that friend.
        waitFor("stored by the sync") { sql.loadHistory(other["id"].asInt, 4)?.messageModel?.messageId == id }
        assertEquals("稍后", JSONObject(sql.loadMessage(id)!!.content).getString("content"))
        waitFor("sync acknowledged to the server") { inbox(me.id)["messages"].asJsonArray.size() == 0 }
    }

    @Test
    fun aGroupMessageIsStoredUnderItsGroupWithItsMembers() {
        val me = signIn("15200000025")
        val other = register("15200000026")
        val group = post("/api/ChatGroup/add_group", "token" to other["token"].asString, "group_name" to "核心群")["data"].asJsonObject
        val groupId = group["chat_group_id"].asInt
        post("/api/ChatGroup/join_group", "token" to me.token, "chat_group_id" to groupId)
        // A group message is addressed by the group's gid, while the app's tables key the group by
        // chat_group_id.
        val id = sendAs(other, 8, group["gid"].asLong, "大家好")
        start(MainActivity::class.java)
        waitFor("group, its members and the message stored") {
            // The sender's member row is looked up by their chat id, which is the sender id the
            // message carries.
            sql.loadHistory(groupId, 8)?.messageModel?.messageId == id && sql.findMemberByGroupAndSenderId(groupId, other["chat_id"].asLong) != null
        }
        assertEquals("核心群", sql.loadGroup(groupId)!!.group_name)
    }
}
