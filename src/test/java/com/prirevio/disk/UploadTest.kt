package com.prirevio.disk

import android.content.ClipboardManager
import android.content.Context
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.wxapi.PasswordEnglish
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class UploadTest : DiskBase() {
    @Test
    fun uploadTwoFilesIntoANewFolder() {
        val big = ByteArray(3000) { it.toByte() }
        val d = upload("13914000001", mapOf("a.txt" to "first".toByteArray(), "b.bin" to big), "abcd1234", "2")
        val dir = myDir(me.token)
        println("DBG dir $dir")
        d.click(R.id.btnUpload)
        val share = dialog()
        println("DBG share ${share.txt(R.id.tv1).text}")
        share.click(R.id.tv1)
        println("DBG clip ${(app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text}")

        switchTo("13914000002")
        val page = diskTab()
        page.findViewById<View>(R.id.tab1).performClick()
        val code = dialog()
        code.click(R.id.tvPaste)
        waitFor("password sheet") { dialog() != code }
        val pwd = dialog()
        pwd.findViewById<EditText>(R.id.etInput).setText("abcd9999")
        println("DBG toast ${toast()}")
        pwd.findViewById<EditText>(R.id.etInput).setText("abcd1234")
        waitFor("file list") { dialog() != pwd }
        val list = dialog()
        println("DBG list ${list.txt(R.id.tvTitle).text} ${list.txt(R.id.tvFile).text} ${list.findViewById<RecyclerView>(R.id.rvFiles).adapter?.itemCount}")
        list.click(R.id.btnAll)
        println("DBG btn ${list.txt(R.id.btnCopy).text}")
        list.click(R.id.btnCopy)
        waitFor("download service") { org.robolectric.Shadows.shadowOf(app).peekNextStartedService() != null }
        runService()
        val docs = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        waitFor("downloaded") { File(docs, "资料/b.bin").length() == 3000L }
        println("DBG toast ${toast()} ${File(docs, "资料").list()?.toList()}")
    }
}
