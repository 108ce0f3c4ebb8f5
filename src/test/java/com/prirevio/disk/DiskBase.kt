/*
 * Base for the disk tests. It drives MainActivity's disk tab as a user would, under Robolectric,
 * against the running server. fill and upload create a shared folder through the upload sheet:
 * pick answers the file picker and runService runs the started service. openCode and switchTo play
 * a second user fetching that folder by its pick-up code. The lateinit fields are set by diskTab
 * and the sign-in helpers, so diskTab (directly or through fill or upload) must run before
 * anything reads them.
 */
package com.prirevio.disk

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.official.DiskFragment
import com.prirevio.chat.official.DiskTransferActivity
import com.prirevio.chat.official.DiskTransferFragment
import com.prirevio.chat.official.DownloadFileService
import com.prirevio.chat.wxapi.PasswordEnglish
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseFragment
import com.prirevio.core.sql.UserModel
import com.prirevio.core.util.Preference
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The disk tab (网盘) of MainActivity, reached as the user does: app start -> tab3. */
abstract class DiskBase : AppTest() {
    val app get() = RuntimeEnvironment.getApplication()
    val docs: File get() = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!
    lateinit var main: MainActivity
    lateinit var me: UserModel
    /** The disk tab's view and its transfer page (other tabs reuse their ids). */
    lateinit var tab: View
    lateinit var page: View

    /** MainActivity on the disk tab, once the transfer page has loaded the user's dirs. */
    fun diskTab() {
        main = start(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tab3).performClick()
        // The disk fragment is found by type among the activity's fragments, and the transfer page
        // is then found among that fragment's children.
        val disk = main.supportFragmentManager.fragments.first { it is DiskFragment }
        tab = disk.requireView()
        page = disk.childFragmentManager.fragments.first { it is DiskTransferFragment }.requireView()
        waitFor("disk tab") { page.findViewById<View>(R.id.tab2).hasOnClickListeners() }
    }

    /** Answers the file picker the app opened with a file holding [bytes]. */
    fun pick(name: String, bytes: ByteArray) {
        val file = File(app.cacheDir, "picked/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        // The request code comes from the latest activity started for result, so this must follow
        // the tap that opened the picker; the answer carries the file's Uri.
        shadowOf(main).callOnActivityResult(shadowOf(main).nextStartedActivityForResult.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** As [mobile]: disk tab -> upload, picks [files] into a new folder, fills the settings and taps upload. */
    fun fill(mobile: String, files: Map<String, ByteArray>, password: String = "", count: String = ""): Dialog {
        me = signIn(mobile)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        diskTab()
        page.findViewById<View>(R.id.tab2).performClick()
        val d = dialog()
        // Every file after the first needs the picker started again from the sheet's ivDel, and
        // pick then answers it.
        files.entries.forEachIndexed { i, (n, bytes) ->
            if (i > 0) { Thread.sleep(1100); d.click(R.id.ivDel) } // the screen takes one start a second
            pick(n, bytes)
        }
        // The folder name the tests later look for under docs.
        d.findViewById<EditText>(R.id.etName).setText("资料")
        if (password.isNotEmpty()) {
            // ivOn2 turns the password on before it is typed.
            d.click(R.id.ivOn2)
            d.findViewById<EditText>(R.id.etInput).setText(password)
        }
        // Three save days, which UploadTest checks as 3 * 86400 seconds between create_at and
        // expire_at.
        d.findViewById<EditText>(R.id.etDays).setText("3")
        d.findViewById<EditText>(R.id.etCount).setText(count)
        d.click(R.id.btnUpload)
        // This only waits for the service to be started; it runs when runService is called, so
        // until then the sheet still shows the upload at 0%.
        waitFor("upload service") { shadowOf(app).peekNextStartedService() != null }
        return d
    }

    /**
     * [fill] and the upload run; returns the sheet once it shows the folder's detail and the app has recorded the
     * upload's end (status 1, set when the folder is shown on the server, which can come after the detail).
     */
    fun upload(mobile: String, files: Map<String, ByteArray>, password: String = "", count: String = ""): Dialog =
        fill(mobile, files, password, count).also {
            runService()
            // Both the detail title and status 1 on every recorded upload are awaited, since
            // either can arrive first.
            waitFor("uploaded") { it.txt(R.id.tvTitle).text.toString() == "文件详情" && Preference.getUpload("${me.user_id}").all { u -> u.status == 1 } }
        }

    /** The caller's newest shown dir as the server lists it. */
    fun myDir(token: String): JsonObject = post("/api/Fastdfs/list_dir", "token" to token, "type" to "0")
        .getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject

    /** The app leaves the current user and signs in as another, on a new start of the disk tab. */
    fun switchTo(mobile: String) {
        docs.deleteRecursively() // the other user's device: the owner's local folder is not there
        // The leaving user's socket is dropped before the new sign-in.
        MyApplication.socket?.disconnect()
        me = signIn(mobile)
        diskTab()
    }

    /** Disk tab -> pick-up code; types [code] (or pastes the clipboard when null); returns the next sheet, or the code sheet after a toast. */
    fun openCode(code: String?): Dialog {
        // Cleared so that a toast from an earlier step cannot satisfy the wait below.
        ShadowToast.reset()
        page.findViewById<View>(R.id.tab1).performClick()
        val d = dialog()
        if (code == null) d.click(R.id.tvPaste) else d.findViewById<PasswordEnglish>(R.id.peCode).setContent(code)
        // Done when a new sheet replaces the code sheet, or when a toast says why not.
        waitFor("code answered") { dialog() != d || toast() != null }
        return dialog()
    }

    /** Runs the service the app started last (an IntentService) on its own worker thread. */
    fun runService() {
        // nextStartedService takes the intent off the queue, so each started service is run once;
        // create and startCommand then drive the service's lifecycle.
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildIntentService(DownloadFileService::class.java, intent).create().startCommand(0, 1)
    }

    /** Disk tab -> transfer list (the screen takes one start a second). */
    fun transfer(): DiskTransferActivity {
        Thread.sleep(1100)
        tab.findViewById<View>(R.id.ivAdd).performClick()
        return next(main, DiskTransferActivity::class.java)
    }

    fun DiskTransferActivity.pageOf(type: Class<out BaseFragment>): View = supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()

    /** Each row of a list as "name|size text". */
    fun rows(rv: RecyclerView): List<String> {
        // Laid out at 1000 by 2000 so the view holders exist; without a layout,
        // findViewHolderForAdapterPosition gives null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.run { "${txt(R.id.tvName)}|${txt(R.id.tvSize)}" } }
    }

    fun View.txt(id: Int) = findViewById<TextView>(id).text.toString()
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    fun Dialog.txt(id: Int): TextView = findViewById(id)
    fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
