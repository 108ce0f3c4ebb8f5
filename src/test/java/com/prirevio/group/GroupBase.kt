/*
 * Helpers for the group tests. They set up users, friendships and groups straight through the
 * server's REST endpoints, drive the app's screens under Robolectric, and read back what the
 * server holds. A test usually calls three() first, which fills third. It then makes a group with
 * makeGroup or makeGroupInfo and opens it with openGroup, which goes through main() and
 * groupList(). After acting on the screens, it checks the outcome with info, members, texts or
 * heard. later() sits between screen jumps that would otherwise fall within a second of each
 * other.
 */
package com.prirevio.group

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prirevio.chat.R
import com.prirevio.chat.chat.GroupChatActivity
import com.prirevio.chat.contact.ContactFragment
import com.prirevio.chat.contact.GroupListActivity
import com.prirevio.chat.launch.MainActivity
import com.prirevio.person.PersonBase
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app's user with two friends, [friend] and [third], all made through the server's REST side. */
abstract class GroupBase : PersonBase() {
    /**
     * Set only by three(), so reading it before that call throws.
     */
    lateinit var third: JsonObject

    /**
     * Order matters: add_friend goes out under me.token and pass_friend under third's own token,
     * so the request exists before it is accepted. friends(mine, b) runs first.
     */
    fun three(mine: String, b: String, c: String) {
        friends(mine, b)
        third = register(c)
        post("/api/Friend/add_friend", "token" to me.token, "friend_id" to third["id"].asInt)
        post("/api/Friend/pass_friend", "token" to third["token"].asString, "friend_id" to me.id)
    }

    /** A group made through the REST side by the user of [token] with the members [ids]: its chat_group_id. */
    fun makeGroup(token: String, vararg ids: Int): Int = makeGroupInfo(token, *ids)["chat_group_id"].asInt

    /** The same, answering the group's record (gid included). */
    fun makeGroupInfo(token: String, vararg ids: Int) = postJson("/api/ChatGroup/add_group", token, "group_name" to "g", "friend_id" to ids.toList())["data"].asJsonObject

    /** A REST call with a JSON body (lists included) as the user of [token]. */
    fun postJson(path: String, token: String, vararg body: Pair<String, Any>): JsonObject {
        // The token rides in the query string, not in the body.
        val c = URL("$base$path?token=$token").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("Content-Type", "application/json")
        // toMap keeps the last value when a key repeats. The body must be written before
        // inputStream is read, because reading sends the request.
        c.outputStream.write(Gson().toJson(body.toMap()).toByteArray())
        // An error status makes inputStream throw instead of returning a body, so a failed call
        // ends the test here.
        return Gson().fromJson(c.inputStream.reader().readText(), JsonObject::class.java)
    }

    /** The group as the server shows it to the user of [token]. */
    fun info(group: Int, token: String = me.token): JsonObject = post("/api/ChatGroup/group_info", "token" to token, "chat_group_id" to group)["data"].asJsonObject

    /** Contacts tab -> group list. */
    fun groupList(main: MainActivity = main()): GroupListActivity {
        // The contacts tab must be shown first: tab() needs the ContactFragment's view and throws
        // if it hasn't been created.
        main.findViewById<View>(R.id.tab2).performClick()
        main.tab(ContactFragment::class.java).findViewById<View>(R.id.tvGroup).performClick()
        return next(main, GroupListActivity::class.java)
    }

    /** Contacts tab -> my groups -> the group: its chat, once the group's info arrived. */
    fun openGroup(group: Int, main: MainActivity = main()): GroupChatActivity {
        val list = groupList(main)
        // The group's row is clicked only after this wait, so indexOfFirst below never yields -1.
        waitFor("groups") { list.listAdapter?.list?.any { it.chat_group_id == group } == true }
        list.findViewById<RecyclerView>(R.id.rv).clickRow(list.listAdapter!!.list.indexOfFirst { it.chat_group_id == group })
        // The chat counts as ready only once both its name and its member list are filled.
        return next(list, GroupChatActivity::class.java).also { c -> waitFor("group info") { c.name.isNotEmpty() && c.members.isNotEmpty() } }
    }

    /** Types a text into a chat and sends it. */
    fun say(chat: Activity, text: String) = chat.findViewById<EditText>(R.id.etChat).run { append(text); onEditorAction(EditorInfo.IME_ACTION_SEND) }

    /** The user takes a moment: a screen drops a second jump made within a second of its last one. */
    fun later() = Thread.sleep(1000)

    /** Confirms the dialog shown last. */
    fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_pos).performClick()

    /** Members of a group as the server holds them, by user id. */
    fun members(group: Int, token: String = me.token) =
        post("/api/ChatGroup/member_group", "token" to token, "chat_group_id" to group)["data"].asJsonArray.map { it.asJsonObject["friend_id"].asInt }

    /** The texts waiting for a user on the server. */
    fun texts(user: Int) = inbox(user)["messages"].asJsonArray.map { it.asJsonObject }.filter { it["objName"].asString == "RC:TxtMsg" }
        .map { JSONObject(it["content"].asString) }

    /** Waits until [text] reached [user]; the message. */
    fun heard(user: Int, text: String): JSONObject {
        // Polls the server until some waiting text has exactly this content.
        waitFor("'$text' for $user") { texts(user).any { it.getString("content") == text } }
        // Fetches again after the wait. If the same text arrived more than once, the last one is
        // returned.
        return texts(user).last { it.getString("content") == text }
    }

    /** MainActivity once the app's socket has signed in. */
    fun main(): MainActivity = start(MainActivity::class.java).get().also { waitFor("socket") { inbox(me.id)["online"].asBoolean } }

    /**
     * Takes the first attached fragment of the type. It throws if there is none or if its view
     * isn't created yet.
     */
    fun <T : Fragment> MainActivity.tab(type: Class<T>): View = supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()

    /** Lays a list out and clicks the row [index]. */
    fun RecyclerView.clickRow(index: Int) {
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 1000x4000 layout is what creates
        // the view holders. A row that falls below 4000 px gets no holder, and the !! throws.
        measure(0, 0); layout(0, 0, 1000, 4000)
        findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    /** Clicks the row of a member list that shows [name]. */
    fun RecyclerView.clickName(name: String) = clickRow((0 until adapter!!.itemCount).first {
        // The list is laid out again for every index tried. first throws when no row shows the
        // name, and clickRow then lays the list out once more.
        measure(0, 0); layout(0, 0, 1000, 4000)
        findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvNick).text == name
    })

    /** Hands the result [to] finished with back to [from], which started it for a result. */
    fun result(from: Activity, to: Activity) = shadowOf(from).receiveResult(to.intent, shadowOf(to).resultCode, shadowOf(to).resultIntent)
}
