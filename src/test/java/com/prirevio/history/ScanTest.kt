/*
 * Exercises the scan entry that the main screen's add menu opens. No camera runs here, so a helper
 * opens ScanActivity and hands the decoded text straight to its result callback. A second helper
 * passes each finished screen's result back to main, which then opens the next screen. The tests
 * follow the code into the PC-login confirm screen, the album picker or the group-join screen, and
 * afterwards check the outcome on the server through the API.
 */
package com.prirevio.history

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.chat.chat.GroupChatActivity
import com.prirevio.chat.history.GroupScanActivity
import com.prirevio.chat.history.PCInfoActivity
import com.prirevio.chat.history.PCScanLoginActivity
import com.prirevio.chat.history.ScanActivity
import com.prirevio.chat.launch.MainActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.base.WebActivity
import com.king.zxing.util.CodeUtils
import com.prirevio.core.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Native graphics mode gives real pixels, so the album test can create, compress and decode
 * bitmaps.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTest : HistoryBase() {

    /** Add menu -> scan; the camera is a device, so the decoded text (if given) comes through the scanner's result callback. */
    fun scan(text: String?): ScanActivity {
        home = start(MainActivity::class.java)
        // Camera and storage permissions are granted up front, so neither the scanner nor the
        // album picker stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        tab<View>(R.id.ivAdd).performClick()
        tab<View>(R.id.tvScan).performClick()
        val scanner = next(main, ScanActivity::class.java)
        Thread.sleep(1000)
        // A null text feeds nothing and returns the scanner still open, which is what the album
        // test needs.
        if (text != null) back(scanner.apply { onResultCallback(text) })
        return scanner
    }

    /** Hands a finished screen's result back to the main screen, which started it. */
    fun back(done: Activity) = shadowOf(main).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)

    /**
     * Reads is_pc_online from the server profile, so the check is on server state and not on the
     * UI.
     */
    fun pcOnline() = post("/api/User/profile", "token" to me.token)["data"].asJsonObject["is_pc_online"].asInt

    /** A PC-login code is confirmed and logs the PC in; the bar then shows it, and its screen logs the PC out. */
    @Test
    fun pcLoginByScanThenLogoutFromTheBar() {
        me = signIn("15350000201")
        // The type use_qr_login in the query is what leads main to open PCScanLoginActivity.
        scan("https://pc.example/login?type=use_qr_login&machine=PC-7")
        val confirm = next(main, PCScanLoginActivity::class.java)
        confirm.findViewById<View>(R.id.tvNext).performClick()
        waitFor("confirmed") { confirm.isFinishing }
        // The confirm click has set the PC online on the server.
        assertEquals(1, pcOnline())
        back(confirm)
        // Stopping and restarting main runs its start path again, which is how the profile with
        // the new flag gets loaded.
        home.pause().stop()
        home.restart().resume()
        waitFor("profile") { MyApplication.self?.is_pc_online == 1 }
        // Going to tab2 and back shows tab1 again, now built from the refreshed profile, so f_pc
        // can be checked.
        main.findViewById<View>(R.id.tab2).performClick()
        main.findViewById<View>(R.id.tab1).performClick()
        assertEquals(View.VISIBLE, tab<View>(R.id.f_pc).visibility)
        Thread.sleep(1000)
        tab<View>(R.id.f_pc).performClick()
        val info = next(main, PCInfoActivity::class.java)
        assertEquals("电脑端已登录", info.findViewById<TextView>(R.id.tvState).text.toString())
        info.findViewById<View>(R.id.tvNext).performClick()
        waitFor("logged out") { info.isFinishing }
        // The logout is confirmed on the server as well.
        assertEquals(0, pcOnline())
    }

    /** An album image is decoded: one without a code keeps the scanner open; text that is no app code opens in the web page. */
    @Test
    fun albumCodeWithPlainTextOpensWebPage() {
        me = signIn("15350000202")
        val scanner = scan(null)
        // Writes the bitmap to a PNG in the cache dir and taps the album button. It checks that
        // the button asked for ACTION_GET_CONTENT, then returns the file's Uri as the result of
        // that request.
        fun pick(bitmap: Bitmap) {
            val file = File.createTempFile("scan", ".png", RuntimeEnvironment.getApplication().cacheDir)
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            scanner.findViewById<View>(R.id.tvNext).performClick()
            val album = shadowOf(scanner).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, album.intent.action)
            shadowOf(scanner).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // A plain white 200x200 image holds no code, so decoding fails with a toast and the
        // scanner stays open.
        pick(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) })
        waitFor("no code") { ShadowToast.getTextOfLatestToast() == "未识别到二维码" }
        assert(!scanner.isFinishing)
        // A 400-pixel QR code of plain text does decode. Because it is not an app code, main opens
        // WebActivity with the text in the str extra.
        pick(CodeUtils.createQRCode("你好，世界", 400, null))
        waitFor("decoded") { scanner.isFinishing }
        back(scanner)
        assertEquals("你好，世界", next(main, WebActivity::class.java).intent.getStringExtra("str"))
    }

    /** A group's code opens the group's page, whose add button joins and opens the group chat. */
    @Test
    fun groupCodeJoinsTheGroup() {
        me = signIn("15350000203")
        val owner = register("15350000204")
        val group = post("/api/ChatGroup/add_group", "token" to owner["token"].asString, "group_name" to "扫码群")["data"].asJsonObject
        val id = group["chat_group_id"].asInt
        // The share link carries the type join_group, the group's id, and the owner's id in from.
        scan("$base/share?type=join_group&chat_group_id=$id&from=${owner["id"].asInt}")
        val join = next(main, GroupScanActivity::class.java)
        waitFor("group shown") { join.findViewById<TextView>(R.id.tvName).text.startsWith("扫码群") }
        join.findViewById<View>(R.id.tvAdd).performClick()
        waitFor("joined") { join.isFinishing }
        val intent = shadowOf(join).nextStartedActivity
        assertEquals(GroupChatActivity::class.java.name, intent.component?.className)
        // The group chat is keyed by the group id, passed as a string in the agent extra.
        assertEquals("$id", intent.getStringExtra(BaseActivity.agent))
        // The server's member list has to include the scanning user.
        assert(post("/api/ChatGroup/member_group", "token" to me.token, "chat_group_id" to id)["data"].asJsonArray
            .any { it.asJsonObject["friend_id"].asInt == me.id })
    }
}
