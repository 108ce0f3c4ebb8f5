/*
 * Works through the single-chat settings screen, opened from the chat title. The do-not-disturb
 * switch is checked in the view's selected state and in the server's friend list. Clearing the
 * history is then confirmed in its dialog. The settings screen's result is passed back to the
 * chat, after which no text rows may remain.
 */
package com.prirevio.chat

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.prirevio.chat.chat.SingleSettingActivity
import com.prirevio.core.sql.MessageType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingTest : ChatBase() {
    /** From the chat's settings: do-not-disturb is stored on the server, and clearing the history empties the chat. */
    @Test
    fun doNotDisturbAndClearHistory() {
        friends("15130000061", "15130000062")
        val chat = openChat()
        chat.send("留言")
        // Waits for the sent text's row, so that clearing has something to remove.
        row(chat, MessageType.TxtMsg)
        Thread.sleep(1000) // the screen ignores a second start within a second
        chat.findViewById<View>(R.id.tv_title).performClick()
        val settings = next(chat, SingleSettingActivity::class.java)
        settings.findViewById<View>(R.id.ivOn).performClick()
        waitFor("do not disturb on") { settings.findViewById<View>(R.id.ivOn).isSelected }
        val mine = post("/api/Friend/friend_list", "token" to me.token)["data"].asJsonArray[0].asJsonObject
        // message_disturb set to 1 is how the server's friend list reports the switch as on.
        assertEquals(1, mine["message_disturb"].asInt)
        // tvChat asks for confirmation first, and the dialog's positive button carries out the
        // clearing.
        settings.findViewById<View>(R.id.tvChat).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.tv_dialog_pos)!!.performClick()
        settings.finish()
        // The settings screen is finished and its result delivered by hand, since the chat reacts
        // to the clearing only through this result.
        shadowOf(chat).receiveResult(settings.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        // Only text rows are compared, so other rows the chat may show do not affect the check.
        assertEquals(emptyList<MessageType>(), rows(chat).map { it.first.type }.filter { it == MessageType.TxtMsg })
    }
}
