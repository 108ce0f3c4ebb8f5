package com.prirevio.disk

import android.Manifest
import android.widget.EditText
import com.prirevio.chat.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UploadTest : DiskBase() {
    @Test
    fun uploadTwoFilesIntoANewFolder() {
        val me = signIn("13914000001")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        diskTab().findViewById<android.view.View>(R.id.tab2).performClick()
        pick("a.txt", "first".toByteArray())
        val d = dialog()
        assertEquals("添加文件", d.txt(R.id.tvTitle).text.toString())
        Thread.sleep(1100) // the screen takes one start a second
        val t0 = System.currentTimeMillis()
        d.click(R.id.ivDel)
        pick("b.bin", ByteArray(3000) { it.toByte() })
        d.findViewById<EditText>(R.id.etName).setText("资料")
        d.click(R.id.ivOn2)
        d.findViewById<EditText>(R.id.etInput).setText("abcd1234")
        d.findViewById<EditText>(R.id.etDays).setText("3")
        d.findViewById<EditText>(R.id.etCount).setText("2")
        d.click(R.id.btnUpload)
        waitFor("service") { shadowOf(app).peekNextStartedService() != null }
        runService()
        waitFor("uploaded") { d.txt(R.id.tvTitle).text.toString() == "文件详情" }
        println("DBG took ${System.currentTimeMillis() - t0}")
    }
}

