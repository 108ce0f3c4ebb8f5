/*
 * Exercises the owner's folder detail sheet, opened from the disk tab's list. It deletes the
 * folder and changes its download limit and password, and checks each change both on the screen
 * and on the server.
 */
package com.prirevio.disk

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import org.junit.Assert.assertEquals
import org.junit.Test

class ManageTest : DiskBase() {
    /** The folder's detail -> delete -> confirm: the list empties and the code no longer opens it. */
    @Test
    fun deleteAFolder() {
        upload("15244000061", mapOf("a.txt" to "x".toByteArray())).dismiss()
        val code = myDir(me.token)["take_code"].asString
        detail().click(R.id.llDel)
        // The latest dialog's tv_dialog_pos is tapped to confirm the deletion.
        dialog().findViewById<View>(R.id.tv_dialog_pos).performClick()
        waitFor("deleted") { page.findViewById<View>(R.id.tvNone).visibility == View.VISIBLE }
        switchTo("15244000062")
        openCode(code)
        assertEquals("未找到文件,请确认取件码后重试", toast())
    }

    /** Editing the detail brings up confirm; confirm sends the new limit and password and the sheet shows them as saved. */
    @Test
    fun changeAFoldersSettings() {
        upload("15244000071", mapOf("a.txt" to "x".toByteArray())).dismiss()
        val d = detail()
        d.findViewById<EditText>(R.id.etCount).setText("5")
        d.click(R.id.ivOn2)
        d.findViewById<EditText>(R.id.etInput).setText("newpass1")
        d.click(R.id.btnChange)
        waitFor("saved") { d.findViewById<View>(R.id.llChange).visibility == View.GONE }
        val dir = myDir(me.token)
        // is_restrict becomes 1 once a limit is set.
        assertEquals(listOf(5, 1, "newpass1"), listOf(dir["download_time"].asInt, dir["is_restrict"].asInt, dir["password"].asString))
    }

    /** Taps the (only) folder in the list and returns its detail sheet. */
    private fun detail(): Dialog {
        val rv = page.findViewById<RecyclerView>(R.id.rvList)
        waitFor("listed") { rv.adapter?.itemCount == 1 }
        // Laid out first, so the row's view holder exists and can be clicked.
        rows(rv)
        // The sheet shown before the tap; the wait compares by identity to tell when a new one
        // appears.
        val before = dialog()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("detail") { dialog() !== before && dialog().findViewById<TextView>(R.id.tvTitle).text == "文件详情" }
        return dialog()
    }
}
