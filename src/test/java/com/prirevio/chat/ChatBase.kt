/*
 * Shared steps for chat tests, which drive the app under Robolectric while a stub server plays the
 * other users. friends() must run first, because it sets me and friend, which every other helper
 * reads. Chats are opened through the contact list, or through the conversation list for the
 * friend, and the helpers poll the server until the socket is signed in before tapping on. The
 * friend's own messages go out through say() over a raw socket in the server's framed binary
 * format. delivered() and inbox() read back what the server stored for a user.
 */
package com.prirevio.chat

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prirevio.AppTest
import com.prirevio.chat.chat.BaseChatActivity
import com.prirevio.chat.chat.SingleChatActivity
import com.prirevio.chat.contact.ContactFragment
import com.prirevio.chat.contact.FriendDetailActivity
import com.prirevio.chat.history.HistoryFragment
import com.prirevio.chat.launch.MainActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.sql.UserModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.DataInputStream
import java.net.Socket
import java.nio.ByteBuffer

/** Two friends on the stub server; the app is signed in as [me] and opens chats the way the user does. */
abstract class ChatBase : AppTest() {
    /**
     * Set by friends() and replaced by switchToFriend(); reading it before either runs throws, as
     * lateinit does.
     */
    lateinit var me: UserModel
    /**
     * The friend's record from register(). id and token serve the REST calls, chat_id and
     * chat_token the socket, and nickname finds the friend's rows.
     */
    lateinit var friend: JsonObject

    /** Registers both users, makes them friends through the server's REST side and signs the app in as the first. */
    fun friends(mine: String, theirs: String) {
        me = signIn(mine)
        friend = register(theirs)
        // Friendship takes two calls: the first user's request, then the friend's approval of it.
        post("/api/Friend/add_friend", "token" to me.token, "friend_id" to friend["id"].asInt)
        post("/api/Friend/pass_friend", "token" to friend["token"].asString, "friend_id" to me.id)
    }

    /** What the server holds for a user: whether its socket signed in, the messages waiting for it, the chat error logs it sent. */
    fun inbox(userId: Int): JsonObject = Gson().fromJson(get("/stub/inbox?user_id=$userId"), JsonObject::class.java)

    /** Contacts tab -> the friend -> "send message", once the app's socket has signed in. */
    fun openChat(): SingleChatActivity {
        val detail = contact(friend["nickname"].asString)
        detail.findViewById<View>(R.id.rlAdd).performClick()
        return next(detail, SingleChatActivity::class.java)
    }

    /** Contacts tab -> the contact with this nickname: their page, once the app's socket has signed in. */
    fun contact(nickname: String): FriendDetailActivity {
        val main = start(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tab2).performClick()
        val rv = main.supportFragmentManager.fragments.first { it is ContactFragment }.requireView().findViewById<RecyclerView>(R.id.rv)
        val nick = { row: View -> row.findViewById<TextView>(R.id.tvNick).text.toString() }
        // Both conditions are needed before going on: the friend's row must be there to tap, and
        // the app's socket must be signed in, since the chat opened next sends and receives
        // through it. The server is asked again on every poll.
        waitFor("socket and contacts") { laid(rv).any { nick(it) == nickname } && inbox(me.id)["online"].asBoolean }
        laid(rv).first { nick(it) == nickname }.performClick()
        return next(main, FriendDetailActivity::class.java)
    }

    /** The app leaves the current user and signs in as the friend (a second session on this device). */
    fun switchToFriend(mobile: String) {
        // The old socket is dropped first; when there is no socket, this step is skipped.
        MyApplication.socket?.disconnect()
        me = signIn(mobile)
    }

    /** The user has allowed what the chat's function bar asks for. */
    fun allow() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)

    /** Lays a list out as on a phone screen and answers its rows. */
    fun laid(rv: RecyclerView): List<View> {
        // Exact specs of 1080 by 20000 pixels: a RecyclerView only creates the rows that fit its
        // height, so the tall height makes every row of a short test list exist. Rows past 20000
        // pixels would still be missing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The chat's rows with the message each shows. */
    fun rows(chat: BaseChatActivity): List<Pair<MessageModel, View>> {
        val rv = chat.findViewById<RecyclerView>(R.id.rvChat)
        // Children are matched to the adapter's data by adapter position rather than child index,
        // as the two need not agree.
        return laid(rv).map { chat.mAdapter.data[rv.getChildAdapterPosition(it)] to it }
    }

    /** The row of the last message of [type], once the chat shows one. */
    fun row(chat: BaseChatActivity, type: MessageType): Pair<MessageModel, View> {
        // Waits for at least one such row, then answers the last one, the newest in the list's
        // order.
        waitFor("a ${type.name} row") { rows(chat).any { it.first.type == type } }
        return rows(chat).last { it.first.type == type }
    }

    /** Types [text] into the chat's input and presses the keyboard's send key. */
    fun BaseChatActivity.send(text: String) {
        val et = findViewById<EditText>(R.id.etChat)
        et.setText(text)
        et.onEditorAction(EditorInfo.IME_ACTION_SEND)
    }

    /** Presses a button of the chat's function bar; its panel or action follows on the main looper. */
    fun BaseChatActivity.bar(id: Int) {
        findViewById<View>(id).performClick()
        // Idling the main looper runs the posted panel or action before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits until the server holds a message of [type] for the friend; answers its content. */
    fun delivered(type: MessageType): JSONObject {
        var found: JSONObject? = null
        waitFor("a ${type.name} for the friend") {
            // The last stored message whose objName matches the type's rcName wins; its content is
            // a JSON string and is parsed here.
            found = inbox(friend["id"].asInt)["messages"].asJsonArray.map { it.asJsonObject }
                .lastOrNull { it["objName"].asString == type.rcName }?.let { JSONObject(it["content"].asString) }
            found != null
        }
        return found!!
    }

    /**
     * Waits until the server's clock is past the second of the newest stored message: a chat's first
     * page holds the messages from before the second it opens in.
     */
    fun opensLater() {
        // Stored timestamps are whole seconds, compared with this machine's millis plus
        // MyApplication.delay. For example, a newest value of 100 means waiting until the second
        // is 101. maxOf throws when no history is stored, so a message must exist first.
        val newest = CommonSQL.getInstance(RuntimeEnvironment.getApplication()).findHistoryByKey("")!!.maxOf { it.messageModel.timeStamp }
        waitFor("a later second") { (System.currentTimeMillis() + MyApplication.delay) / 1000 > newest }
    }

    /** The friend on this device: the app signs in as them, who open the chat from the conversation list. */
    fun friendOpensChat(mobile: String): SingleChatActivity {
        switchToFriend(mobile)
        val main = start(MainActivity::class.java).get()
        val rv = main.supportFragmentManager.fragments.first { it is HistoryFragment }.requireView().findViewById<RecyclerView>(R.id.rv)
        waitFor("the conversation") { laid(rv).isNotEmpty() }
        // The friend's chat must open after the newest message's second, or its first page leaves
        // that message out.
        opensLater()
        laid(rv)[0].performClick()
        return next(main, SingleChatActivity::class.java)
    }

    /**
     * Shared by this instance's clock() calls; it starts at 0, so the first call takes the clock
     * as it is.
     */
    private var lastId = 0L

    /** A message id from this machine's clock, a millisecond past the last one at least: a say takes about a millisecond, and the app takes an equal id for the same message. */
    fun clock() = maxOf(System.currentTimeMillis(), lastId + 1).also { lastId = it }

    /** A user (the friend by default) sends a message from its own client to the app's user (or with cmd 8 to a group's gid). */
    fun say(text: String, type: MessageType = MessageType.TxtMsg, content: String = JSONObject().put("content", text).toString(),
            from: JsonObject = friend, cmd: Int = 4, to: Long = me.chat_id, id: Long = clock()) {
        // Each message uses one short connection, which use closes. The host comes from a system
        // property and the port is fixed.
        Socket(System.getProperty("chat.tcp.host"), 23000).use { s ->
            val input = DataInputStream(s.getInputStream())
            // A frame is a 12-byte head followed by the body. The head holds the body's length and
            // the cmd as ints, the cmd again as a byte, and three fixed bytes.
            fun frame(cmd: Int, body: ByteArray) = s.getOutputStream().write(
                ByteBuffer.allocate(12 + body.size).putInt(body.size).putInt(cmd).put(cmd.toByte()).put(2).put(1).put(0).put(body).array())
            fun reply(): Int {
                val head = ByteArray(12).also { input.readFully(it) }
                val body = ByteArray(ByteBuffer.wrap(head).getInt(0)).also { input.readFully(it) }
                // Byte 8 of the head picks how the result is read: for 3 it is the body's first
                // int, and for 5 it is the body's fifth byte. Any other frame is skipped and the
                // next one read.
                return when (head[8].toInt()) { 3 -> ByteBuffer.wrap(body).getInt(0); 5 -> body[4].toInt(); else -> reply() }
            }
            val token = from["chat_token"].asString.toByteArray()
            // The sign-in body wraps the friend's chat_token with its length; the server must
            // answer 0 before the message is sent.
            frame(15, byteArrayOf(2, token.size.toByte()) + token + byteArrayOf(1, 'x'.code.toByte()))
            assertEquals("friend signed in", 0, reply())
            val name = type.rcName.toByteArray()
            val c = content.toByteArray()
            // The body holds the sender's chat_id in 8 bytes, the receiver in 8, the id in seconds
            // in 4, the id in 8 and the name's length in 1. That makes 29 bytes plus the name and
            // the content.
            frame(cmd, ByteBuffer.allocate(29 + name.size + c.size).putLong(from["chat_id"].asLong).putLong(to)
                .putInt((id / 1000).toInt()).putLong(id).put(name.size.toByte()).put(name).put(c).array())
            // An answer of 0 here means the server stored the message for the receiver.
            assertEquals("stored for the receiver", 0, reply())
        }
    }
}
