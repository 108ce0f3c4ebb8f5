/*
 * Sets a message retention on the chat with the burn-after-reading wheel. It then checks the
 * retention in three places: the server's friend list, the extra of a sent text, and the friend's
 * chat, where the text goes once read. The wheel is laid out by hand so that a touch lands at a
 * known place.
 */
package com.prirevio.chat

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.prirevio.core.sql.MessageType
import com.prirevio.core.util.WheelPicker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class FireTest : ChatBase() {
    /** Burn after reading: 10 seconds picked on the wheel is stored for the friend, carried by the text, and it vanishes from the friend's chat once read. */
    @Test
    fun pickedRetentionMakesReadMessagesExpire() {
        friends("15080000071", "15080000072")
        val chat = openChat()
        chat.findViewById<View>(R.id.f_fire).performClick()
        val wheel = chat.findViewById<WheelPicker>(R.id.wheel)
        // At a fixed 400 by 1000 pixels, the middle row sits at y 500, so a touch at y 700 falls
        // below it.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        wheel.layout(0, 0, 400, 1000)
        // A tap one row below the middle picks the next value.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 700f, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200f, 700f, 0))
        // tvOK confirms the picked value, and the input's hint then names it.
        chat.findViewById<View>(R.id.tvOK).performClick()
        waitFor("retention set") { chat.findViewById<EditText>(R.id.etChat).hint == "发送的消息将在'10秒'后删除" }
        // friend_list holds the one friend here, so index 0 is them.
        assertEquals(10, post("/api/Friend/friend_list", "token" to me.token)["data"].asJsonArray[0].asJsonObject["message_retention"].asInt)
        chat.send("阅后即焚")
        assertEquals(10, delivered(MessageType.TxtMsg).getJSONObject("extra").getInt("message_retention"))
        val theirs = friendOpensChat("15080000072")
        row(theirs, MessageType.TxtMsg)
        waitFor("expired", 30_000) {
            // Each poll runs a second of the main looper's clock, so the timers the app posted for
            // the expiry fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            rows(theirs).none { it.first.type == MessageType.TxtMsg }
        }
    }
}
