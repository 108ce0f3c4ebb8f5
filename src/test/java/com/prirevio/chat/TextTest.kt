/*
 * Tests text messages sent over the socket. One test covers sending, including an empty field, and
 * the friend's view of the text. Another drops the socket to force a failure and then resends. The
 * last covers paging in a reopened chat. Row status is read from the message record: 200 once
 * acknowledged and 504 when sending failed.
 */
package com.prirevio.chat

import android.view.View
import android.widget.TextView
import com.prirevio.core.MyApplication
import com.prirevio.core.sql.MessageType
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test

class TextTest : ChatBase() {
    /** An empty field sends nothing; a text goes over the socket, is acknowledged, and the friend's chat shows it. */
    @Test
    fun textReachesTheFriend() {
        friends("15140000001", "15140000002")
        val chat = openChat()
        // An empty text is tried first, and the inbox count below must be one, which proves the
        // empty text sent nothing.
        chat.send("")
        chat.send("你好")
        assertEquals("你好", delivered(MessageType.TxtMsg).getString("content"))
        waitFor("acknowledged") { row(chat, MessageType.TxtMsg).first.status == 200 }
        // The friend's server inbox is counted, so a stray empty message would make this 2.
        assertEquals("only the text was sent", 1, inbox(friend["id"].asInt)["messages"].asJsonArray.size())
        val theirs = friendOpensChat("15140000002")
        assertEquals("你好", row(theirs, MessageType.TxtMsg).second.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    /** Without a connection a text fails and the warning shows; reconnecting from it and tapping the failed row's mark sends it again. */
    @Test
    fun failedTextIsSentAgain() {
        friends("15140000003", "15140000004")
        val chat = openChat()
        // Dropping the shared socket makes the next send fail, which brings up both the warning
        // bar and the row's fail mark.
        MyApplication.socket!!.disconnect()
        chat.send("重发")
        waitFor("failed") { row(chat, MessageType.TxtMsg).first.status == 504 && chat.findViewById<View>(R.id.f_warn).visibility == View.VISIBLE }
        chat.findViewById<View>(R.id.f_warn).performClick()
        // Clicking the warning reconnects, and the inbox's online flag shows the server sees the
        // user again before the resend.
        waitFor("reconnected") { inbox(me.id)["online"].asBoolean }
        row(chat, MessageType.TxtMsg).second.findViewById<View>(R.id.iv_fail).performClick()
        assertEquals("重发", delivered(MessageType.TxtMsg).getString("content"))
    }

    /** A reopened chat shows its newest page; pulling it down loads the older one. */
    @Test
    fun pullingDownLoadsTheOlderPage() {
        friends("15140000005", "15140000006")
        val chat = openChat()
        // Twenty-five texts are sent, so the reopened chat has an older page to load.
        repeat(25) { chat.send("第${it}条") }
        waitFor("all sent") { inbox(friend["id"].asInt)["messages"].asJsonArray.size() == 25 }
        chat.finish()
        opensLater()
        val again = openChat()
        // This is the count before refreshing, and the check passes only once the refresh adds
        // rows beyond it.
        val shown = again.mAdapter.itemCount
        again.findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
        ticking("the older page") { again.mAdapter.itemCount > shown }
    }
}
