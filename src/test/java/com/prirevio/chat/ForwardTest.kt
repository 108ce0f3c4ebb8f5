/*
 * Forwards one sent text to a friend and a group in one go, then reads both deliveries back from
 * the server. The picker screens nest: the forward screen, then contacts, then groups. Each tvNext
 * closes the inner screen, and result() hands its result to the outer one. The final tvNext shows
 * the send dialog, and the server's inboxes show what arrived.
 */
package com.prirevio.chat

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.prirevio.chat.launch.ForwardContactActivity
import com.prirevio.chat.launch.ForwardGroupActivity
import com.prirevio.chat.launch.MessageForwardActivity
import com.prirevio.core.sql.MessageType
import com.prirevio.group.GroupBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ForwardTest : GroupBase() {
    /** A text long-pressed in the chat is forwarded at once to a friend and a group picked through the contacts; both receive it. */
    @Test
    fun messageForwardedToFriendAndGroupArrivesInBoth() {
        three("15090000101", "15090000102", "15090000103")
        // The app's user makes the group with the third user in it, so the third user receives the
        // group's messages.
        makeGroup(me.token, third["id"].asInt)
        val chat = openChat()
        chat.send("转发我")
        val (_, row) = row(chat, MessageType.TxtMsg)
        // A long press on the bubble opens the message menu, where btn_trans starts forwarding.
        row.findViewById<View>(R.id.tv_content).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.btn_trans)!!.performClick()
        val forward = next(chat, MessageForwardActivity::class.java)
        forward.findViewById<View>(R.id.tvNext).performClick()
        val contacts = go(forward, R.id.llContact, ForwardContactActivity::class.java)
        // Two rows are expected: the friend and the third user.
        waitFor("friends") { laid(contacts.findViewById(R.id.rv)).size == 2 }
        laid(contacts.findViewById(R.id.rv)).first { it.findViewById<TextView>(R.id.tvNick).text == friend["nickname"].asString }.performClick()
        val groups = go(contacts, R.id.llContact, ForwardGroupActivity::class.java)
        waitFor("groups") { laid(groups.findViewById(R.id.rv)).size == 1 }
        // The group made above is the only row.
        laid(groups.findViewById(R.id.rv))[0].performClick()
        groups.findViewById<View>(R.id.tvNext).performClick()
        result(contacts, groups)
        contacts.findViewById<View>(R.id.tvNext).performClick()
        result(forward, contacts)
        forward.findViewById<View>(R.id.tvNext).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSend).performClick()
        // The friend should hold two messages: the original text and the forward.
        waitFor("forwarded to the friend") { inbox(friend["id"].asInt)["messages"].asJsonArray.size() == 2 }
        assertEquals("转发我", delivered(MessageType.TxtMsg).getString("content"))
        val toGroup = inbox(third["id"].asInt)["messages"].asJsonArray.map { it.asJsonObject }
        // The third user must have got exactly one message, sent with cmd 8, the group cmd that
        // say() also uses.
        assertEquals(listOf(8), toGroup.map { it["cmd"].asInt })
        assertEquals("转发我", org.json.JSONObject(toGroup[0]["content"].asString).getString("content"))
    }
}
