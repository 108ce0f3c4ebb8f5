/*
 * Sends a location message and follows it to the friend. A place is set on AMapLocationClient
 * before the chat opens, and the picker must show that place's title before its send button is
 * pressed. The picker's result is then handed back to the chat. On the friend's side the test
 * waits for the map snapshot to load, then opens the map screen, whose longitude must match the
 * place.
 */
package com.prirevio.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.prirevio.chat.chat.LocActivity
import com.prirevio.chat.chat.MapActivity
import com.prirevio.core.sql.MessageType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LocationTest : ChatBase() {
    /** The picker returns the current place with a snapshot of its map, which is sent; the friend's row shows the snapshot and opens it on the map. */
    @Test
    fun pickedLocationIsSentAndOpensOnMap() {
        friends("15110000051", "15110000052")
        allow()
        // The name set here is what the picker's title must show, and the address is what the sent
        // message's poi field must hold.
        AMapLocationClient.setLocation(31.24, 121.49, "外滩", "上海市黄浦区中山东一路")
        val chat = openChat()
        chat.bar(R.id.rb7)
        chat.findViewById<View>(R.id.ivLocation).performClick()
        val loc = next(chat, LocActivity::class.java)
        waitFor("the fix") { loc.findViewById<TextView>(R.id.tvTitle).text == "外滩" }
        loc.findViewById<View>(R.id.tvSend).performClick()
        // Robolectric does not route results between activities by itself, so the picker's result
        // code and intent are delivered to the chat explicitly.
        shadowOf(chat).receiveResult(loc.intent, shadowOf(loc).resultCode, shadowOf(loc).resultIntent)
        val sent = delivered(MessageType.LBSMsg)
        assertEquals("上海市黄浦区中山东一路", sent.getString("poi"))
        // Coordinates are doubles that pass through JSON, so they are compared with a tolerance of
        // 1e-9.
        assertEquals(31.24, sent.getDouble("latitude"), 1e-9)
        val theirs = friendOpensChat("15110000052")
        val cover = row(theirs, MessageType.LBSMsg).second.findViewById<ImageView>(R.id.iv_map)
        // The snapshot loads after the row is built, so the row's image must have a drawable
        // before the row is clicked.
        waitFor("the map snapshot") { cover.drawable != null }
        row(theirs, MessageType.LBSMsg).second.findViewById<View>(R.id.rl_content).performClick()
        val map = next(theirs, MapActivity::class.java)
        assertEquals(121.49, map.longitude, 1e-9)
    }
}
