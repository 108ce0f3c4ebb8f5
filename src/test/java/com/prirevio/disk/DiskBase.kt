package com.prirevio.disk

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.official.DiskFragment
import com.prirevio.chat.official.DiskTransferFragment
import com.prirevio.chat.official.DownloadFileService
import com.prirevio.core.MyApplication
import com.prirevio.core.sql.UserModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The disk tab (网盘) of MainActivity, reached as the user does: app start -> tab3. */
abstract class DiskBase : AppTest() {
    val app get() = RuntimeEnvironment.getApplication()
    lateinit var main: MainActivity
    lateinit var me: UserModel
    /** The disk tab's own view (other tabs reuse its ids). */
    lateinit var tab: View

    /** MainActivity on the disk tab, once the transfer page has loaded the user's dirs; returns that page. */
    fun diskTab(): View {
        ShadowLog.stream = System.out
        main = start(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tab3).performClick()
        val disk = main.supportFragmentManager.fragments.first { it is DiskFragment }
        tab = disk.requireView()
        val page = disk.childFragmentManager.fragments.first { it is DiskTransferFragment }.requireView()
        waitFor("disk tab") { page.findViewById<View>(R.id.tab2).hasOnClickListeners() }
        return page
    }

    /** Answers the file picker the app opened with a file holding [bytes]. */
    fun pick(name: String, bytes: ByteArray) {
        val file = File(app.cacheDir, "picked/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        shadowOf(main).callOnActivityResult(shadowOf(main).nextStartedActivityForResult.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Signs in as [mobile], picks [files] on the disk tab into a new folder with the given settings
     * and uploads them; returns the sheet once it shows the folder's detail.
     */
    fun upload(mobile: String, files: Map<String, ByteArray>, password: String = "", count: String = "", name: String = "资料"): Dialog {
        me = signIn(mobile)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        diskTab().findViewById<View>(R.id.tab2).performClick()
        val d = dialog()
        files.entries.forEachIndexed { i, (n, bytes) ->
            if (i > 0) { Thread.sleep(1100); d.click(R.id.ivDel) } // the screen takes one start a second
            pick(n, bytes)
        }
        d.findViewById<EditText>(R.id.etName).setText(name)
        if (password.isNotEmpty()) {
            d.click(R.id.ivOn2)
            d.findViewById<EditText>(R.id.etInput).setText(password)
        }
        d.findViewById<EditText>(R.id.etDays).setText("3")
        d.findViewById<EditText>(R.id.etCount).setText(count)
        d.click(R.id.btnUpload)
        waitFor("upload service") { shadowOf(app).peekNextStartedService() != null }
        runService()
        waitFor("uploaded") { d.txt(R.id.tvTitle).text.toString() == "文件详情" }
        return d
    }

    /** The caller's newest shown dir as the server lists it. */
    fun myDir(token: String): JsonObject = post("/api/Fastdfs/list_dir", "token" to token, "type" to "0")
        .getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject

    /** The app leaves the current user and signs in as another. */
    fun switchTo(mobile: String) {
        MyApplication.socket?.disconnect()
        me = signIn(mobile)
    }

    /** Runs the service the app started last (an IntentService) on its own worker thread. */
    fun runService() {
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildIntentService(DownloadFileService::class.java, intent).create().startCommand(0, 1)
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    fun Dialog.txt(id: Int): TextView = findViewById(id)
    fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
