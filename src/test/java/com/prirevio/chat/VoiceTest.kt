/*
 * Records a voice message by pressing and releasing the voice button, with real time passing
 * between the two touch events. It then checks that the length is one second on both the sender's
 * side and the friend's side.
 */
package com.prirevio.chat

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.prirevio.core.sql.MessageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VoiceTest : ChatBase() {
    /** Holding the voice button over a second records and sends a voice message the friend sees with its length. */
    @Test
    fun heldVoiceIsSent() {
        friends("15160000031", "15160000032")
        allow()
        val chat = openChat()
        chat.bar(R.id.rb1)
        val audio = chat.findViewById<View>(R.id.ivAudio)
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // This is 1100 ms of wall-clock time between down and up, and the sent duration must be 1,
        // so a hold of this length counts as one whole second.
        Thread.sleep(1100)
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertEquals(1, delivered(MessageType.VcMsg).getInt("duration"))
        val theirs = friendOpensChat("15160000032")
        // The friend's row ends with the length followed by a double-quote mark, here 1".
        assertTrue(row(theirs, MessageType.VcMsg).second.findViewById<TextView>(R.id.tv_content).text.endsWith("1\""))
    }
}
