/*
 * Sends a third user's contact card from the settings reached through their profile. The friend is
 * picked in the forward screen's contacts, and the send is confirmed in the dialog. The server
 * must then hold a card naming the third user for the friend. The friend's chat, opened on this
 * device after switching users, must turn the card row into the third user's client page.
 */
package com.prirevio.chat

import android.view.View
import com.prirevio.chat.contact.ClientDetailActivity
import com.prirevio.chat.contact.FriendSetActivity
import com.prirevio.chat.launch.ForwardContactActivity
import com.prirevio.chat.launch.MessageForwardActivity
import com.prirevio.core.sql.MessageType
import com.prirevio.group.GroupBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CardTest : GroupBase() {
    /** A contact's card, sent from their settings to a friend picked in the contacts, shows in the friend's chat and opens the contact's page. */
    @Test
    fun contactCardReachesFriendAndOpensProfile() {
        three("15050000091", "15050000092", "15050000093")
        val detail = contact(third["nickname"].asString)
        val settings = go(detail, R.id.tvNext, FriendSetActivity::class.java)
        // The card row takes clicks only once the settings screen has loaded the contact.
        waitFor("the contact") { settings.findViewById<View>(R.id.llCard).hasOnClickListeners() }
        val forward = go(settings, R.id.llCard, MessageForwardActivity::class.java)
        val pick = go(forward, R.id.llContact, ForwardContactActivity::class.java)
        // Two rows are expected: the friend and the third user.
        waitFor("friends") { laid(pick.findViewById(R.id.rv)).size == 2 }
        laid(pick.findViewById(R.id.rv)).first { it.findViewById<android.widget.TextView>(R.id.tvNick).text == friend["nickname"].asString }.performClick()
        // Hands the picker's result back to the forward screen, after which the send dialog is the
        // latest dialog.
        result(forward, pick)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSend).performClick()
        assertEquals(third["nickname"].asString, delivered(MessageType.CardMsg).getJSONObject("data").getString("nickname"))
        val theirs = friendOpensChat("15050000092")
        row(theirs, MessageType.CardMsg).second.performClick()
        // The page opened from the card is keyed by the third user's id.
        assertEquals(third["id"].asString, await(theirs, ClientDetailActivity::class.java).agentStr)
    }
}
