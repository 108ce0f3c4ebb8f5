/*
 * Sends a picked video as a short-video message. A file is registered with ShadowMediaPlayer as a
 * 3000 ms clip and returned from the file picker. The sent message must report 3 seconds and an
 * http address for the video. The friend's row then opens SightActivity, whose agentStr must equal
 * the message id.
 */
package com.prirevio.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.prirevio.chat.chat.SightActivity
import com.prirevio.core.sql.MessageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

class VideoTest : ChatBase() {
    /** A picked video goes out as a short video with its length and cover; the friend's row opens it in the player. */
    @Test
    fun videoIsSentAndOpensInPlayer() {
        friends("15150000081", "15150000082")
        allow()
        val chat = openChat()
        // A 3-second clip whose first frame is a picture.
        val mp4 = File(chat.cacheDir, "v.mp4").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // MediaInfo(3000, 0) gives a 3000 ms duration with no preparation delay, so the player
        // reports that length without decoding the file, and 3000 ms becomes the duration of 3
        // asserted below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp4.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        chat.bar(R.id.rb7)
        // The file button in the extra panel starts the picker whose result is delivered next.
        chat.findViewById<View>(R.id.ivFile).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(mp4)))
        val sent = delivered(MessageType.SightMsg)
        assertEquals(3, sent.getInt("duration"))
        assertTrue(sent.getString("sightUrl").startsWith("http"))
        val theirs = friendOpensChat("15150000082")
        // The friend's message record and its row view are both kept, the record for its id and
        // the view for the click.
        val (message, view) = row(theirs, MessageType.SightMsg)
        view.findViewById<View>(R.id.tv_content).performClick()
        // agentStr carries the message id as a string, so the player must open exactly the message
        // that was clicked.
        assertEquals(message.messageId.toString(), next(theirs, SightActivity::class.java).agentStr)
    }
}
