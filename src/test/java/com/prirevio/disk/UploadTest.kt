/*
 * Checks a new shared folder against the server's record of it and against the disk tab's list.
 * Also checks that a user with five shown folders is refused another.
 */
package com.prirevio.disk

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.util.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UploadTest : DiskBase() {
    /** Two picked files go up into a named folder with a password, 3 save days and a limit of 2, then the list shows it. */
    @Test
    fun uploadFilesIntoANewFolder() {
        val d = upload("15274000001", mapOf("a.txt" to "first".toByteArray(), "b.bin" to ByteArray(3000) { it.toByte() }), "abcd1234", "2")
        val dir = myDir(me.token)
        // 3005 is the 5 bytes of a.txt plus the 3000 of b.bin. Three days make 259200 seconds
        // between create_at and expire_at, and is_restrict is 1 once a limit is set.
        assertEquals(listOf("资料", "abcd1234", 2, 1, 2, 3005L, 3 * 86400),
            listOf(dir["dir_name"].asString, dir["password"].asString, dir["download_time"].asInt, dir["is_restrict"].asInt,
                dir["file_count"].asInt, dir["dir_size"].asLong, dir["expire_at"].asInt - dir["create_at"].asInt))
        // The app's own record of the upload, found by the server's dir id, ends at status 1.
        assertEquals(1, Preference.getUpload("${me.user_id}", dir["id"].asString)!!.status)
        d.dismiss()
        waitFor("listed") { page.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 1 }
        assertEquals(listOf("资料|0 次下载·2 项·3天后过期"), rows(page.findViewById(R.id.rvList)))
    }

    /** With five folders shared, upload shows the limit instead of the file picker. */
    @Test
    fun aSixthFolderIsRefused() {
        val token = signIn("15274000002").token
        repeat(5) {
            // Folders made through REST and marked shown count toward the five.
            val id = post("/api/Fastdfs/create_dir", "token" to token, "save_day" to 7).getAsJsonObject("data")["id"].asInt
            post("/api/Fastdfs/is_show", "token" to token, "dir_id" to id)
        }
        diskTab()
        assertEquals("已添加5/5个文件", page.txt(R.id.tvAdd))
        page.findViewById<View>(R.id.tab2).performClick()
        assertEquals("列表文件已达上限", dialog().findViewById<TextView>(R.id.tv_dialog_title).text)
        // No activity was started, so the file picker never opened.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
