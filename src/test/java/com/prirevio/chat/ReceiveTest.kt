/*
 * Covers messages that arrive from the friend, using HistoryBase's helpers, with say() producing
 * each incoming message. The tests check what the chat shows and which commands go back. Two tests
 * let the message be stored while no chat is open and wait for that row. They then call
 * opensLater() before opening the chat, so the opening itself is what sends the read receipt or
 * lets the menu act on the stored call record.
 */
package com.prirevio.chat

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.prirevio.chat.contact.ReportOptionActivity
import com.prirevio.core.sql.MessageType
import com.prirevio.history.HistoryBase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class ReceiveTest : HistoryBase() {
    /**
     * Advances the main looper by 200 ms of virtual time, so work posted with a delay of up to
     * that long gets to run.
     */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /** With the chat open, the friend's message shows at once and a read receipt goes back to the friend. */
    @Test
    fun messageShowsInOpenChatAndIsMarkedRead() {
        friends("15120000011", "15120000012")
        val chat = openChat()
        say("在吗")
        assertEquals("在吗", row(chat, MessageType.TxtMsg).second.findViewById<TextView>(R.id.tv_content).text.toString())
        // The read receipt goes out as a CmdNtf command whose name field is AlreadyRead.
        assertEquals("AlreadyRead", delivered(MessageType.CmdNtf).getString("name"))
    }

    /** Messages that came while the chat was closed are marked read when it opens. */
    @Test
    fun openingTheChatMarksEarlierMessagesRead() {
        friends("15120000015", "15120000016")
        open()
        say("刚才")
        // The message must be stored while no chat is open, so the receipt checked below can only
        // come from opening the chat.
        waitFor("stored") { rows().size == 1 }
        opensLater()
        chat()
        assertEquals("AlreadyRead", delivered(MessageType.CmdNtf).getString("name"))
    }

    /** A text the server flagged comes with a safety notice whose report link opens the report screen. */
    @Test
    fun flaggedTextShowsSafetyNotice() {
        friends("15120000013", "15120000014")
        val chat = openChat()
        // The content JSON carries determine set to warn, the flag under test here, next to the
        // text itself.
        say("加我", content = JSONObject().put("content", "加我").put("determine", "warn").toString())
        // This is a lambda, so each call searches the current rows again for the one whose text
        // contains the sensitive-words phrase.
        val notice = { rows(chat).map { it.second.findViewById<TextView>(R.id.tv_content) }.firstOrNull { it.text.contains("敏感词汇") } }
        // later() runs first in the condition, so every poll moves time on by 200 ms before the
        // search.
        waitFor("the notice") { later(); notice() != null }
        notice()!!.performClick()
        // The report screen must be opened for this friend, which is checked through its friendId
        // extra.
        assertEquals(friend["id"].asString, next(chat, ReportOptionActivity::class.java).intent.getStringExtra("friendId"))
    }

    /** A call message's menu uploads the chat error log to the server. */
    @Test
    fun callMessageUploadsErrorLog() {
        friends("15120000017", "15120000018")
        open()
        // This is a finished voice call lasting 5 seconds, with offer set to the friend's chat id,
        // the id the uploaded log must name.
        say("", MessageType.RTCMsg, JSONObject().put("type", "voice").put("event", "finish").put("offer", friend["chat_id"].asLong).put("extra", JSONObject().put("during", 5)).toString())
        waitFor("stored") { rows().size == 1 }
        opensLater()
        val chat = chat()
        // A long press on the call row opens an AlertDialog, and the test clicks its upload button
        // next.
        row(chat, MessageType.RTCMsg).second.findViewById<View>(R.id.tv_content).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.btn_upload)!!.performClick()
        // The upload arrives in this user's server inbox as one entry in the logs array.
        waitFor("log uploaded") { inbox(me.id)["logs"].asJsonArray.size() == 1 }
        assertEquals(friend["chat_id"].asString, inbox(me.id)["logs"].asJsonArray[0].asJsonObject["chat_id"].asString)
    }
}
