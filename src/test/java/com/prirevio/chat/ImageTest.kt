/*
 * Drives the album path of a chat from end to end. A small PNG written to the cache comes back as
 * the album picker's result. The sent image message must carry an http address. The friend's copy
 * of the message then opens the preview screen.
 */
package com.prirevio.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import cc.shinichi.library.view.ImagePreviewActivity
import com.prirevio.core.sql.MessageType
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class ImageTest : ChatBase() {
    /** A picture picked from the album is uploaded and sent; the friend's chat shows it and opens the preview. */
    @Test
    fun albumPictureReachesFriendAndOpensPreview() {
        friends("15100000021", "15100000022")
        allow()
        val chat = openChat()
        chat.bar(R.id.rb3)
        // The album button must have started an activity for result, and its intent is kept so the
        // reply is matched to that request.
        val pick = shadowOf(chat).nextStartedActivityForResult
        // An 8 by 8 bitmap compressed at quality 100 gives a real PNG file, so whatever decodes
        // the picked file finds valid image data.
        val png = File(chat.cacheDir, "p.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The picker was given a file: Uri, so an address starting with http shows the payload
        // names an uploaded copy and not the local file.
        assertTrue(delivered(MessageType.ImgMsg).getString("imageUri").startsWith("http"))
        val theirs = friendOpensChat("15100000022")
        row(theirs, MessageType.ImgMsg).second.findViewById<View>(R.id.tv_content).performClick()
        next(theirs, ImagePreviewActivity::class.java)
    }
}
