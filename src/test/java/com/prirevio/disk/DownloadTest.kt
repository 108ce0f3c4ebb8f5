/*
 * Runs the whole share cycle between two users: upload with a password, copying the pick-up code,
 * switching user, pasting, the password check and the download, ending with the owner's download
 * count on the server.
 */
package com.prirevio.disk

import android.view.View
import android.widget.EditText
import com.prirevio.chat.R
import com.prirevio.core.util.Preference
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class DownloadTest : DiskBase() {
    /** B pastes the code A copied, is refused a wrong password, then downloads both files byte for byte. */
    @Test
    fun anotherUserDownloadsByCodeAndPassword() {
        val files = mapOf("a.txt" to "first".toByteArray(), "b.bin" to ByteArray(3000) { it.toByte() })
        // Tapping btnUpload on the finished sheet opens the share sheet, whose tv1 copies the code
        // that openCode(null) later pastes.
        upload("15224000021", files, "abcd1234").click(R.id.btnUpload)
        dialog().click(R.id.tv1)
        // Kept because switchTo replaces me.
        val owner = me
        switchTo("15224000022")
        val pwd = openCode(null).findViewById<EditText>(R.id.etInput)
        pwd.setText("abcd9999")
        assertEquals("密码错误", toast())
        assertEquals("", pwd.text.toString())
        pwd.setText("abcd1234")
        waitFor("file list") { dialog().findViewById<View>(R.id.btnAll) != null }
        val list = dialog()
        list.click(R.id.btnAll)
        assertEquals("下载（2）", list.txt(R.id.btnCopy).text)
        list.click(R.id.btnCopy)
        waitFor("download service") { shadowOf(app).peekNextStartedService() != null }
        runService()
        waitFor("downloaded") { Preference.getDownload("${me.user_id}").count { it.done == it.size } == 2 }
        files.forEach { (name, bytes) -> assertArrayEquals(bytes, File(docs, "资料/$name").readBytes()) }
        // One download of the folder counts once, though the folder held two files.
        assertEquals(1, myDir(owner.token)["count_download"].asInt)
    }
}
