package com.prirevio.disk

import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.official.DiskTransferActivity
import com.prirevio.chat.official.DiskDownloadFragment
import com.prirevio.chat.official.DiskUploadFragment
import com.prirevio.chat.wxapi.PasswordEnglish
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class ScratchTest : DiskBase() {
    fun rows(rv: RecyclerView): List<String> {
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        return (0 until (rv.adapter?.itemCount ?: 0)).map { val v = rv.findViewHolderForAdapterPosition(it)?.itemView; "${v?.findViewById<TextView>(R.id.tvName)?.text}|${v?.findViewById<TextView>(R.id.tvSize)?.text}" }
    }

    @Test
    fun failedUpload() {
        me = signIn("13914000031")
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        diskTab().findViewById<View>(R.id.tab2).performClick()
        val d = dialog()
        pick("a.txt", "first".toByteArray())
        d.click(R.id.btnUpload)
        waitFor("upload service") { shadowOf(app).peekNextStartedService() != null }
        println("DBG state1 ${d.txt(R.id.tvTitle).text} ${d.txt(R.id.btnUpload).text}")
        Thread.sleep(1100)
        tab.findViewById<View>(R.id.ivAdd).performClick()
        val t = next(main, DiskTransferActivity::class.java)
        val up = t.supportFragmentManager.fragments.first { it is DiskUploadFragment }.requireView()
        println("DBG uplist ${up.findViewById<TextView>(R.id.tvDo).text} ${rows(up.findViewById(R.id.rvList2))}")
        val id = post("/api/Fastdfs/dir_detail", "token" to me.token, "type" to "1", "param" to "1").toString()
        println("DBG $id")
        val dirId = com.prirevio.chat.official.DialogHelper.disk.id
        post("/api/Fastdfs/remove_file", "token" to me.token, "dir_id" to dirId)
        runService()
        waitFor("failed") { d.txt(R.id.tvTitle).text.toString() == "上传失败" }
        println("DBG state4 ${d.txt(R.id.btnUpload).text}")
        waitFor("upload list") { up.findViewById<TextView>(R.id.tvFail).text.toString() == "上传失败(1)" }
        println("DBG uplist ${up.findViewById<TextView>(R.id.tvDo).text} ${rows(up.findViewById(R.id.rvList))}")
        d.click(R.id.btnUpload)
        println("DBG reup svc=${shadowOf(app).peekNextStartedService()}")
        runService()
        Thread.sleep(1500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("DBG after reupload ${d.txt(R.id.tvTitle).text} ${d.txt(R.id.btnUpload).text}")
    }

    @Test
    fun failedDownloadThenAgain() {
        upload("13914000041", mapOf("a.txt" to "first".toByteArray(), "c.pdf" to ByteArray(2000)), password = "pass1234").dismiss()
        val a = me
        val dir = myDir(me.token)
        switchTo("13914000042")
        diskTab().findViewById<View>(R.id.tab1).performClick()
        val code = dialog()
        code.findViewById<PasswordEnglish>(R.id.peCode).setContent(dir["take_code"].asString)
        waitFor("password") { dialog() != code }
        dialog().findViewById<EditText>(R.id.etInput).setText("pass1234")
        waitFor("list") { dialog().findViewById<View>(R.id.btnAll) != null }
        val list = dialog()
        post("/api/Fastdfs/update_dir_info", "token" to a.token, "dir_id" to dir["id"].asInt, "password" to "other123")
        list.click(R.id.btnAll); list.click(R.id.btnCopy)
        waitFor("download service") { shadowOf(app).peekNextStartedService() != null }
        runService()
        Thread.sleep(1500)
        tab.findViewById<View>(R.id.ivAdd).performClick()
        val t = next(main, DiskTransferActivity::class.java)
        t.findViewById<View>(R.id.rb2).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val down = t.supportFragmentManager.fragments.first { it is DiskDownloadFragment }.requireView()
        println("DBG down ${down.findViewById<TextView>(R.id.tvFail).text} ${down.findViewById<TextView>(R.id.tvDo).text} ${rows(down.findViewById(R.id.rvList))}")
        post("/api/Fastdfs/update_dir_info", "token" to a.token, "dir_id" to dir["id"].asInt, "password" to "pass1234")
        val rv = down.findViewById<RecyclerView>(R.id.rvList)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        println("DBG redown ${ShadowToast.getTextOfLatestToast()} svc=${shadowOf(app).peekNextStartedService()}")
        runService()
        Thread.sleep(1500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("DBG recs ${com.prirevio.core.util.Preference.getDownload(me.user_id.toString()).map { it.name + ":" + it.done + "/" + it.size }}")
        val docs = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        println("DBG files ${File(docs, "资料").listFiles()?.map { it.name + ":" + it.length() }}")
    }
}
