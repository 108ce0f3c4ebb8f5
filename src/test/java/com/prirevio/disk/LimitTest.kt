/*
 * Checks, as a second user, that the server's download limit and the folder's expiry stop the
 * pick-up code from yielding files.
 */
package com.prirevio.disk

import com.prirevio.chat.R
import com.prirevio.chat.wxapi.PasswordEnglish
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LimitTest : DiskBase() {
    /** A limit of one: the second download is refused as the server answers; once the days run out the code opens nothing. */
    @Test
    fun theDownloadLimitAndExpiryAreEnforced() {
        upload("15234000031", mapOf("a.txt" to "x".toByteArray()), count = "1").dismiss()
        val dir = myDir(me.token)
        switchTo("15234000032")
        fun download() = openCode(dir["take_code"].asString).run { click(R.id.btnAll); click(R.id.btnCopy) }
        download()
        waitFor("first download") { toast() == "开始下载,请去传输列表查看" }
        // Taking the first download's intent off the queue lets the null below show that the
        // refused download started nothing.
        shadowOf(app).nextStartedService
        download()
        waitFor("refused") { toast() == "下载次数已达上限" }
        assertNull(shadowOf(app).nextStartedService)
        get("/stub/expire?dir_id=${dir["id"].asInt}")
        val code = openCode(dir["take_code"].asString)
        assertEquals("未找到文件,请确认取件码后重试", toast())
        // The typed code is cleared from the field after the refusal.
        assertEquals("", code.findViewById<PasswordEnglish>(R.id.peCode).passString)
    }
}
