/*
 * Turns message notifications off and on from settings, and checks the server profile after the
 * switch. It then opens the kind screen from the intent that notify started, picks llSender there,
 * and passes that screen's result back by hand so notify shows the chosen kind.
 */
package com.prirevio.person

import android.view.View
import com.prirevio.chat.R
import com.prirevio.chat.person.MessageNotifyActivity
import com.prirevio.chat.person.NotifySettingActivity
import com.prirevio.chat.person.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NotifyTest : PersonBase() {
    private fun profile(token: String, key: String) = post("/api/User/profile", "token" to token)["data"].asJsonObject[key].asInt

    @Test
    fun notificationsSwitchAndTheirKindIsChosen() {
        val me = signIn("15433300001")
        val notify = go(go(meTab(), R.id.llSet, SettingActivity::class.java), R.id.tvNotify, MessageNotifyActivity::class.java)
        val on = notify.findViewById<View>(R.id.ivOn)
        // Waits for the switch to show on, meaning the settings have loaded.
        waitFor("settings") { on.isSelected }
        on.performClick()
        waitFor("off") { !on.isSelected }
        assertEquals(0, profile(me.token, "message_notification"))
        // With notifications off, the row for choosing the kind is hidden.
        assertEquals(View.GONE, notify.findViewById<View>(R.id.llNotifySet).visibility)
        on.performClick()
        waitFor("on") { on.isSelected }

        // Clicks the kind row and takes the intent notify started, then builds
        // NotifySettingActivity from that intent by hand.
        val kinds = notify.findViewById<View>(R.id.llNotifySet).let { it.performClick(); started(notify) }
        val choose = org.robolectric.Robolectric.buildActivity(NotifySettingActivity::class.java, kinds).setup().get()
        choose.findViewById<View>(R.id.llSender).performClick()
        waitFor("chosen") { choose.isFinishing }
        // Choosing llSender stores 1 as the notification type on the server.
        assertEquals(1, profile(me.token, "message_notification_type"))
        shadowOf(notify).receiveResult(kinds, shadowOf(choose).resultCode, shadowOf(choose).resultIntent)
        assertEquals("显示传送者", text(notify.window.decorView, R.id.tvTip))
    }
}
