/*
 * Tests the conversation tab of the main screen against the live server. It covers unread counts
 * and the tab badge, pinning, search filtering, a group mention, a muted friend, switching between
 * saved accounts, and the platform notice and add menu. Each test signs users in or makes friends
 * through REST and opens the main screen. It then has messages sent with say and reads the rows
 * through rows() and text(). Screen starts are checked through the next started intent rather than
 * by running the screen, except where the chat's own lifecycle must run.
 */
package com.prirevio.history

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.chat.GroupChatActivity
import com.prirevio.chat.chat.SingleChatActivity
import com.prirevio.chat.contact.SearchFriendActivity
import com.prirevio.chat.history.AddGroupActivity
import com.prirevio.chat.history.ScanActivity
import com.prirevio.chat.launch.MainActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.Preference
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ConversationTest : HistoryBase() {

    /** A friend's message arrives over the socket: its row shows preview and unread count, the tab its badge; opening it clears both. */
    @Test
    fun messageFromFriendListsUnreadAndOpeningClearsIt() {
        friends("15330000001", "15330000002")
        open()
        say("你好")
        // Waits until the row exists and shows its unread count.
        waitFor("the row") { rows().size == 1 && rows()[0].text(R.id.tvNum) == "1" }
        assertEquals("你好", rows()[0].text(R.id.tvContent))
        assertEquals("1", main.findViewById<TextView>(R.id.tvNum1).text.toString())
        rows()[0].performClick()
        // This only records the intent; the click does not create the chat screen.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SingleChatActivity::class.java.name, intent.component?.className)
        assertEquals(friend["id"].asString, intent.getStringExtra(BaseActivity.agent))
        // The main screen is paused and stopped while the chat runs its full lifecycle from the
        // recorded intent. It then returns through restart and resume before the counts are
        // checked.
        home.pause().stop()
        Robolectric.buildActivity(SingleChatActivity::class.java, intent).setup().pause().stop().destroy()
        home.restart().resume()
        assertEquals(View.GONE, rows()[0].findViewById<View>(R.id.tvNum).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvNum1).visibility)
    }

    /** A long press pins a conversation: it moves first and turns grey. */
    @Test
    fun longPressPinsConversationFirst() {
        friends("15330000003", "15330000004")
        val third = register("15330000005")
        // Third is befriended as GroupBase.three does it: the request goes out under me.token and
        // is accepted under third's own token.
        post("/api/Friend/add_friend", "token" to me.token, "friend_id" to third["id"].asInt)
        post("/api/Friend/pass_friend", "token" to third["token"].asString, "friend_id" to me.id)
        open()
        say("先", from = third)
        say("后")
        // The newest conversation is listed first, so third's earlier text comes second.
        waitFor("two rows") { rows().map { it.text(R.id.tvContent) } == listOf("后", "先") }
        rows()[1].performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Item 0 of the long-press dialog pins the row. The pinned row moves first even though its
        // text is older.
        waitFor("pinned first") { rows()[0].text(R.id.tvContent) == "先" }
        assertEquals(Color.parseColor("#F7F7F7"), (rows()[0].background as ColorDrawable).color)
        tab<EditText>(R.id.etChat).setText(third["nickname"].asString)
        // The filter applies at once with no wait: only third's conversation stays once its
        // nickname is typed into etChat.
        assertEquals(listOf("先"), rows().map { it.text(R.id.tvContent) })
    }

    /** A group message naming the user is marked and opens the group chat; a muted friend's unread count stays out of the badge. */
    @Test
    fun groupMentionAndMutedFriend() {
        friends("15330000009", "15330000010")
        // The friend is muted for the app's user before any message arrives.
        post("/api/Friend/set_friend", "token" to me.token, "friend_id" to friend["id"].asInt, "message_disturb" to 1)
        // The group is made without members through post, and the app's user joins it next.
        val group = post("/api/ChatGroup/add_group", "token" to friend["token"].asString, "group_name" to "周会")["data"].asJsonObject
        post("/api/ChatGroup/join_group", "token" to me.token, "chat_group_id" to group["chat_group_id"].asInt, "from" to friend["id"].asInt)
        open()
        say("静音")
        // The mention is carried by me.chat_id inside extra.at of the content JSON, and the
        // message is sent to the group's gid.
        say("", content = JSONObject().put("content", "开会").put("extra", JSONObject().put("at", JSONArray().put(me.chat_id))).toString(),
            cmd = 8, to = group["gid"].asLong)
        // Both rows show an unread count of 1.
        waitFor("two rows") { rows().size == 2 && rows().all { it.text(R.id.tvNum) == "1" } }
        val row = rows().first { it.text(R.id.tvNick) == "周会" }
        assertEquals("[有人@你] 开会", row.text(R.id.tvContent))
        // The tab badge still reads 1, not 2: the muted friend's count is left out.
        assertEquals("1", main.findViewById<TextView>(R.id.tvNum1).text.toString())
        row.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(GroupChatActivity::class.java.name, intent.component?.className)
        // The group chat is started with chat_group_id as its agent extra, not with gid.
        assertEquals(group["chat_group_id"].asString, intent.getStringExtra(BaseActivity.agent))
    }

    /** The name opens the account sheet; a saved account switches the app to it and restarts the main screen. */
    @Test
    fun accountSheetSwitchesToSavedAccount() {
        // other signs in first, so the sheet has a second account to switch to.
        val other = signIn("15330000006")
        me = signIn("15330000007")
        open()
        tab<View>(R.id.tvNick).performClick()
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvAccount)
        val rows = rv.items()
        // Rows are told apart by their "ID: " line, which shows display_id.
        val mine = rows.first { it.text(R.id.tvId) == "ID: ${me.display_id}" }
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.ivSign).visibility)
        rows.first { it.text(R.id.tvId) == "ID: ${other.display_id}" }.performClick()
        // Switching finishes the current main screen and starts a new one, as the intent below
        // shows.
        waitFor("switched") { main.isFinishing }
        assertEquals(other.token, Preference.token)
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    /** The platform notice from the settings, its dialog and close; the add menu's three entries. */
    @Test
    fun noticeAndAddMenu() {
        me = signIn("15330000008")
        // Started directly rather than through open(), so there is no wait for the socket.
        home = start(MainActivity::class.java)
        waitFor("notice") { tab<View>(R.id.m_pc).visibility == View.VISIBLE }
        assertEquals("欢迎使用，请文明聊天。", tab<TextView>(R.id.tv_tip2).text.toString())
        tab<View>(R.id.tv_tip2).performClick()
        assertEquals("欢迎使用，请文明聊天。", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_message).text.toString())
        tab<View>(R.id.iv_close).performClick()
        assertEquals(View.GONE, tab<View>(R.id.m_pc).visibility)
        tab<View>(R.id.ivAdd).performClick()
        tab<View>(R.id.tvGroup).performClick()
        // Choosing an entry hides the add menu.
        assertEquals(View.GONE, tab<View>(R.id.flAdd).visibility)
        next(main, AddGroupActivity::class.java)
        // Pauses a second between jumps from the main screen, as GroupBase.later does.
        Thread.sleep(1000)
        tab<View>(R.id.ivAdd).performClick()
        tab<View>(R.id.tvAdd).performClick()
        assertEquals(SearchFriendActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        Thread.sleep(1000)
        // Granted before the scan entry is tapped, and that tap then starts ScanActivity for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        tab<View>(R.id.ivAdd).performClick()
        tab<View>(R.id.tvScan).performClick()
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, scan.intent.component?.className)
        assertEquals(ActivityUtils.REQUEST_FOR_SCAN_PICTURE, scan.requestCode)
    }
}
