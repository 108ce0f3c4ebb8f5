/*
 * Checks the transfer list's upload, download and file pages as transfers fail and are retried.
 * Each failure is caused on the server, by removing the folder or changing its password through
 * REST before the app's service runs, so runService then meets the changed state.
 */
package com.prirevio.disk

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.official.DiskDownloadFragment
import com.prirevio.chat.official.DiskFileFragment
import com.prirevio.chat.official.DiskUploadFragment
import com.prirevio.core.util.Preference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class TransferListTest : DiskBase() {
    /** A running upload is listed; when it fails (its folder went) the sheet keeps its retry and the list shows the failure. */
    @Test
    fun theUploadListShowsRunningAndFailedUploads() {
        // fill without runService, so the upload is started but has not moved yet.
        val d = fill("15264000041", mapOf("a.txt" to "first".toByteArray()))
        assertEquals("正在上传（0%）", d.txt(R.id.btnUpload).text)
        val up = transfer().pageOf(DiskUploadFragment::class.java)
        assertEquals("正在上传(1)", up.txt(R.id.tvDo))
        assertEquals(listOf("资料|上传中 0%"), rows(up.findViewById(R.id.rvList2)))
        // The folder id the app recorded for its upload is removed on the server before the
        // service runs.
        post("/api/Fastdfs/remove_file", "token" to me.token, "dir_id" to Preference.getUpload("${me.user_id}").single().id)
        runService()
        waitFor("failed") { d.txt(R.id.tvTitle).text == "上传失败" }
        Thread.sleep(700)
        ticking("upload list", 200) { up.txt(R.id.tvFail) == "上传失败(1)" }
        assertEquals("重新上传", d.txt(R.id.btnUpload).text)
        // The failed upload is now in rvList, while the running one was listed in rvList2.
        assertEquals(listOf("资料|上传失败"), rows(up.findViewById(R.id.rvList)))
    }

    /** B's download fails while the owner has changed the password; once restored, tapping the row downloads again; the file page lists it. */
    @Test
    fun theDownloadListRetriesAndTheFilePageListsTheFolder() {
        upload("15264000051", mapOf("a.txt" to "first".toByteArray()), "pass1234").dismiss()
        val owner = me
        val dir = myDir(me.token)
        fun password(p: String) = post("/api/Fastdfs/update_dir_info", "token" to owner.token, "dir_id" to dir["id"].asInt, "password" to p)
        switchTo("15264000052")
        openCode(dir["take_code"].asString).findViewById<EditText>(R.id.etInput).setText("pass1234")
        waitFor("file list") { dialog().findViewById<View>(R.id.btnAll) != null }
        // The password changes after the file list has opened but before the download runs, so the
        // download fails.
        password("other123")
        dialog().run { click(R.id.btnAll); click(R.id.btnCopy) }
        waitFor("download service") { shadowOf(app).peekNextStartedService() != null }
        runService()
        // done is -2 for a failed download.
        waitFor("failed") { Preference.getDownload("${me.user_id}").single().done == -2L }
        val t = transfer()
        t.findViewById<View>(R.id.rb2).performClick()
        val down = t.pageOf(DiskDownloadFragment::class.java)
        ticking("download list", 200) { down.txt(R.id.tvFail) == "下载失败(1)" }
        val rv = down.findViewById<RecyclerView>(R.id.rvList)
        assertEquals(listOf("a.txt|下载失败"), rows(rv))
        password("pass1234")
        // Tapping the failed row starts the download again, now with the restored password.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        runService()
        waitFor("downloaded") { File(docs, "资料/a.txt").readText() == "first" }
        t.findViewById<View>(R.id.rb3).performClick()
        val files = t.pageOf(DiskFileFragment::class.java).findViewById<RecyclerView>(R.id.rvList)
        assertEquals(listOf("资料|1个文件"), rows(files))
        // Tapping the folder row lists its files: a.txt with its 5 bytes.
        files.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(listOf("a.txt|5B"), rows(files))
    }
}
