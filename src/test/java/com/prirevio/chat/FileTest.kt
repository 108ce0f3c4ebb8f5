/*
 * Sends files through the chat's file picker and follows them to the friend's chat. pick() answers
 * the picker the chat starts with a file URI. The app then uploads the file and sends a FileMsg,
 * whose content the server keeps for the friend. The friend's side is checked on this device after
 * switching users. A row is downloaded and opened in the reader, a picture opens in the image
 * viewer, and a name without an extension goes out as type 0.
 */
package com.prirevio.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.prirevio.chat.chat.ImageActivity
import com.prirevio.chat.chat.SingleChatActivity
import com.prirevio.chat.history.FileActivity
import com.prirevio.core.sql.MessageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class FileTest : ChatBase() {
    private fun SingleChatActivity.pick(file: File) {
        bar(R.id.rb7)
        findViewById<View>(R.id.ivFile).performClick()
        // The picker is the activity the chat started for a result; its result carries the file's
        // URI as data.
        val pick = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** A picked file is uploaded and sent; the friend downloads it from its row and it opens in the reader. */
    @Test
    fun fileReachesFriendAndOpensInReader() {
        friends("15070000041", "15070000042")
        allow()
        val chat = openChat()
        chat.pick(File(chat.cacheDir, "a.txt").apply { writeText("文件内容") })
        val sent = delivered(MessageType.FileMsg)
        // The message carries the uploaded file's http URL.
        assertTrue(sent.getString("fileUrl").startsWith("http"))
        assertEquals("a.txt", sent.getString("name"))
        val theirs = friendOpensChat("15070000042")
        // The first tap starts the download.
        row(theirs, MessageType.FileMsg).second.findViewById<View>(R.id.rl_content).performClick()
        // The row's state text switches to its open prompt once the file is local.
        waitFor("downloaded") { row(theirs, MessageType.FileMsg).second.findViewById<TextView>(R.id.tv_state).text == "点击打开" }
        Thread.sleep(1000) // the screen ignores a second start within a second
        row(theirs, MessageType.FileMsg).second.findViewById<View>(R.id.rl_content).performClick()
        // The second tap opens the reader on the downloaded file, whose path keeps the name.
        assertTrue(next(theirs, FileActivity::class.java).agentStr!!.endsWith("a.txt"))
    }

    /** A picture sent as a file opens from the friend's row in the image viewer. */
    @Test
    fun pictureFileOpensInImageViewer() {
        friends("15070000043", "15070000044")
        allow()
        val chat = openChat()
        // These are 64 zero bytes under a .jpg name, not a real picture, so the name decides how
        // the row opens.
        chat.pick(File(chat.cacheDir, "b.jpg").apply { writeBytes(ByteArray(64)) })
        val url = delivered(MessageType.FileMsg).getString("fileUrl")
        val theirs = friendOpensChat("15070000044")
        row(theirs, MessageType.FileMsg).second.findViewById<View>(R.id.rl_content).performClick()
        // The viewer is handed the uploaded URL.
        assertEquals(url, next(theirs, ImageActivity::class.java).url)
    }

    /** A file whose name has no extension goes out as a file of no known type. */
    @Test
    fun aFileWithoutAnExtensionIsSent() {
        friends("15070000045", "15070000046")
        allow()
        val chat = openChat()
        chat.pick(File(chat.cacheDir, "README").apply { writeText("说明") })
        // type 0 is what the message carries for a file of no known type.
        assertEquals(0, delivered(MessageType.FileMsg).getInt("type"))
    }
}
