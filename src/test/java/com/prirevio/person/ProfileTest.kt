/*
 * Edits a signed-in user's nickname, sex, signature and avatar through the info screen, then
 * checks the server's copy, the Me tab after the user is reloaded from the local database, and
 * that the QR screen's image decodes to the server's QR url for this user. Each edit waits for its
 * screen to finish before the next one starts. The avatar goes through an album pick and then a
 * crop, and the test delivers both results by hand.
 */
package com.prirevio.person

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.king.zxing.util.CodeUtils
import com.prirevio.chat.R
import com.prirevio.chat.person.*
import com.prirevio.core.MyApplication
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class ProfileTest : PersonBase() {
    /** Opens a row of the info screen (one launch a second), acts, and waits for the screen to close. */
    private fun <T : Activity> edit(info: InfoActivity, row: Int, type: Class<T>, act: T.() -> Unit) {
        // Real time, not looper time: the screens refuse a second launch within a second of the
        // last, and 1100 ms clears that window.
        Thread.sleep(1100)
        val screen = go(info, row, type)
        screen.act()
        waitFor("saved") { screen.isFinishing }
    }

    /**
     * Writes a 40x40 red PNG into file and returns the same file, so it can be passed in a picker
     * or crop result.
     */
    private fun image(file: File) = file.also { f ->
        f.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun profileEditsShowOnTheMeTabAfterARestart() {
        val me = signIn("15463000001")
        allow()
        val main = meTab()
        val info = go(main, R.id.llInfo, InfoActivity::class.java)
        edit(info, R.id.llNick, NickActivity::class.java) {
            findViewById<EditText>(R.id.etNick).setText("  ")
            // A nickname of only spaces counts as empty, so tvNext stays disabled.
            assertFalse("an empty nickname is refused", findViewById<View>(R.id.tvNext).isEnabled)
            findViewById<EditText>(R.id.etNick).setText("小王")
            findViewById<View>(R.id.tvNext).performClick()
        }
        edit(info, R.id.llSex, SexActivity::class.java) { findViewById<View>(R.id.llFemale).performClick() }
        edit(info, R.id.llSign, SignActivity::class.java) {
            findViewById<EditText>(R.id.etSign).setText("签名")
            findViewById<View>(R.id.tvNext).performClick()
        }

        Thread.sleep(1100)
        info.findViewById<View>(R.id.llAvatar).performClick()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.tvAlbum)!!.performClick()
        val pick = started(info)
        Thread.sleep(1100) // the user picks
        // No picker runs under Robolectric, so the result goes to the intent that was started,
        // with a file Uri to a freshly written image.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image(File(HttpRetro.cacheDir, "me.png")))))
        // Lets the app's delayed step after the pick run; that step starts the crop screen read
        // next.
        later(400)
        val crop = started(info)
        // The crop's output file is written at the EXTRA_OUTPUT path the app asked for, before its
        // OK result is sent with no data.
        image(File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null)
        waitFor("avatar uploaded") { MyApplication.self?.avatar?.contains("/uploads/") == true }
        val avatar = post("/api/User/profile", "token" to me.token)["data"].asJsonObject["avatar"].asString
        assertEquals(MyApplication.self!!.avatar, avatar)

        // Reloading the user from CommonSQL drops any in-memory edits, so the tab below shows only
        // what was stored locally.
        MyApplication.self = CommonSQL.getInstance(info).loadUser() // as the app starts
        val tab = meTab()
        val view = meView(tab)
        assertEquals("小王" to "签名", text(view, R.id.tvNick) to text(view, R.id.tvSign))
        assertEquals(R.drawable.ic_icon_girl, shadowOf(view.findViewById<ImageView>(R.id.ivSex).drawable).createdFromResId)

        val qr = go(tab, R.id.ivQR, MyQrActivity::class.java).findViewById<ImageView>(R.id.ivQR)
        waitFor("QR drawn") { qr.drawable is BitmapDrawable }
        val png = File(HttpRetro.cacheDir, "qr.png").apply { outputStream().use { (qr.drawable as BitmapDrawable).bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The QR bitmap is saved as a PNG and decoded, and the decoded text must match the url the
        // server gives for this user.
        assertEquals(post("/api/User/user_qr", "token" to me.token)["data"].asJsonObject["url"].asString, CodeUtils.parseCode(png.path))
    }
}
