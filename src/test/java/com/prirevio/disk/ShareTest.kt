/*
 * Checks the share sheet reached by tapping the finished upload sheet's button again. Its label
 * carries the pick-up code the server lists, and copying puts that code on the clipboard and
 * closes the sheet.
 */
package com.prirevio.disk

import android.content.ClipboardManager
import android.content.Context
import com.prirevio.chat.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ShareTest : DiskBase() {
    /** The detail sheet's share button shows the folder's pick-up code; tapping it copies the code. */
    @Test
    fun thePickUpCodeIsShownAndCopied() {
        upload("15254000011", mapOf("a.txt" to "x".toByteArray())).click(R.id.btnUpload)
        val code = myDir(me.token)["take_code"].asString
        val share = dialog()
        assertEquals("复制取件码($code)", share.txt(R.id.tv1).text)
        share.click(R.id.tv1)
        assertEquals(code, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", toast())
        assertFalse(share.isShowing)
    }
}
