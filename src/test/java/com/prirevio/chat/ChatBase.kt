package com.prirevio.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prirevio.AppTest
import com.prirevio.chat.chat.SingleChatActivity
import com.prirevio.chat.contact.FriendDetailActivity
import com.prirevio.chat.launch.MainActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.sql.UserModel

/** Two friends on the stub server; the app is signed in as [me] and opens chats the way the user does. */
abstract class ChatBase : AppTest() {
    lateinit var me: UserModel
    lateinit var friend: JsonObject

    /** Registers both users, makes them friends through the server's REST side and signs the app in as the first. */
    fun friends(mine: String, theirs: String) {
        me = signIn(mine)
        friend = register(theirs)
        post("/api/Friend/add_friend", "token" to me.token, "friend_id" to friend["id"].asInt)
        post("/api/Friend/pass_friend", "token" to friend["token"].asString, "friend_id" to me.id)
    }

    /** What the server holds for a user: whether its socket signed in, and the messages waiting for it. */
    fun inbox(userId: Int): JsonObject = Gson().fromJson(get("/stub/inbox?user_id=$userId"), JsonObject::class.java)

    /** Contacts tab -> the friend -> "send message", once the app's socket has signed in. */
    fun openChat(): SingleChatActivity {
        val main = start(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tab2).performClick()
        val rv = main.findViewById<RecyclerView>(R.id.rv)
        waitFor("socket and contacts") { inbox(me.id)["online"].asBoolean && (rv.adapter?.itemCount ?: 0) > 0 }
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = next(main, FriendDetailActivity::class.java)
        detail.findViewById<View>(R.id.rlAdd).performClick()
        return next(detail, SingleChatActivity::class.java)
    }

    /** The app leaves the current user and signs in as the friend (a second session on this device). */
    fun switchToFriend(mobile: String) {
        MyApplication.socket?.disconnect()
        me = signIn(mobile)
    }
}
