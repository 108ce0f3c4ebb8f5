/*
 * Drives the chat intake against the test server, with one account as the user and a second as the
 * friend. Each test makes the two friends, opens the app, has the friend send something, and then
 * checks what the screens show or start. The inherited state (me, friend, main, home) carries over
 * from step to step, so the tests keep one order: friends, then open, then say, then chat. Views
 * are looked up through lambdas, so each check reads the current view tree rather than a reference
 * kept from earlier.
 */
package com.prirevio.history

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.chat.SingleChatActivity
import com.prirevio.chat.contact.SearchFriendActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class IntakeTest : HistoryBase() {

    /** With another screen in front, a friend's message shows the banner there (and reaches the list); tapping it opens the chat. */
    @Test
    fun messageOnAnotherScreenShowsBannerThatOpensTheChat() {
        friends("15340000101", "15340000102")
        open()
        main.findViewById<View>(R.id.tab2).performClick()
        // Polls the local database until the friend's row is there, so the add menu is not used
        // before the contacts are stored.
        waitFor("contacts stored") { CommonSQL.getInstance(main).loadFriend(friend["id"].asInt) != null }
        tab<View>(R.id.ivAdd).performClick()
        tab<View>(R.id.tvAdd).performClick()
        // SearchFriendActivity becomes the screen in front, so the banner is looked for on its
        // window and not on main.
        val other = next(main, SearchFriendActivity::class.java)
        // Pausing and stopping the main screen's controller leaves the search screen as the only
        // active one, which is the case under test.
        home.pause().stop()
        say("在吗")
        // Kept as a lambda so every call searches the window again; after the tap, the same lookup
        // has to come back null.
        val banner = { other.window.decorView.findViewById<View>(R.id.rl_content) }
        waitFor("banner") { banner() != null }
        // The banner's texts read in order: the friend's nickname, then the message text.
        assertEquals(listOf(friend["nickname"].asString, "在吗"), banner().texts())
        assertEquals("在吗", rows()[0].text(R.id.tvContent))
        // Down and up share one timestamp and the point (10, 10), so the banner receives them as a
        // single tap.
        val t = SystemClock.uptimeMillis()
        banner().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        banner().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertEquals(null, banner())
        // The chat is started from the search screen that held the banner, not from main.
        val intent = shadowOf(other).nextStartedActivity
        assertEquals(SingleChatActivity::class.java.name, intent.component?.className)
        // The chat screen is keyed by the friend's id, passed in the BaseActivity.agent extra.
        assertEquals(friend["id"].asString, intent.getStringExtra(BaseActivity.agent))
    }

    /** A text the server marks with "determine" adds its warning to the open chat: known codes their preset text, others as sent. */
    @Test
    fun determineWarningsShowInTheOpenChat() {
        friends("15340000103", "15340000104")
        open()
        say("你好")
        val chat = chat()
        // Flattens the texts of every chat row, so a warning is found wherever it lands in the
        // list.
        val rv = { chat.findViewById<RecyclerView>(R.id.rvChat).items().flatMap { it.texts() } }
        // The app ids the warning by its own clock (plus the server's offset) and the chat takes an equal id for the same
        // row; the friend's client runs on this machine's clock, so its messages carry ids from a minute before.
        val behind = { System.currentTimeMillis() - 60_000 }
        // Each warning has an empty text, and its payload travels as JSON in content. behind() is
        // called for each message, so every id is computed when that message is sent.
        say("", content = JSONObject().put("content", "转账").put("determine", "unsafe").toString(), id = behind())
        // A prefix match, because the preset warning text goes on past these words.
        ticking("preset warning") { rv().any { it.startsWith("与对方发生资金往来可能存在安全风险") } }
        say("", content = JSONObject().put("content", "链接").put("determine", "自定义提醒").toString(), id = behind())
        ticking("own warning") { rv().contains("自定义提醒") }
    }

    /** The friend's read receipt marks what the user sent as read in the open chat. */
    @Test
    fun readReceiptMarksSentMessageRead() {
        friends("15340000105", "15340000106")
        // Sets is_back to 1 on this friendship through the API before the app is opened.
        post("/api/Friend/set_friend", "token" to me.token, "friend_id" to friend["id"].asInt, "is_back" to 1)
        open()
        say("你好")
        val chat = chat()
        val rv = { chat.findViewById<RecyclerView>(R.id.rvChat).items().flatMap { it.texts() } }
        val et = chat.findViewById<EditText>(R.id.etChat)
        et.setText("收到")
        // Sends through the editor's send action, the same route the keyboard's send key takes.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // The sent row first carries the 未读 prefix.
        waitFor("sent, unread") { rv().any { it.startsWith("未读") } }
        // The receipt is a CmdNtf command named AlreadyRead. Its msgId is the current time when
        // the receipt is built, which comes after the message above was sent.
        say("", MessageType.CmdNtf, JSONObject().put("name", "AlreadyRead").put("data", JSONObject().put("msgId", System.currentTimeMillis())).toString())
        waitFor("read") { rv().any { it.startsWith("已读") } }
        // The read state replaces the unread marker rather than appearing alongside it.
        assertTrue(rv().none { it.startsWith("未读") })
    }
}
