package com.prirevio.disk

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.official.DiskFragment
import com.prirevio.chat.official.DiskTransferFragment
import com.prirevio.chat.official.DownloadFileService
import org.robolectric.shadows.ShadowLog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The disk tab (网盘) of MainActivity, reached as the user does: app start -> tab3. */
abstract class DiskBase : AppTest() {
    val app get() = RuntimeEnvironment.getApplication()

    lateinit var main: MainActivity

    /** MainActivity on the disk tab, once the transfer page has loaded the user's dirs; returns that page. */
    fun diskTab(): View {
        ShadowLog.stream = System.out
        val t0 = System.currentTimeMillis()
        main = start(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tab3).performClick()
        val disk = main.supportFragmentManager.fragments.first { it is DiskFragment }
        val page = disk.childFragmentManager.fragments.first { it is DiskTransferFragment }.requireView()
        waitFor("disk tab") { page.findViewById<View>(R.id.tab2).hasOnClickListeners() }
        println("DBG tab took ${System.currentTimeMillis() - t0}")
        return page
    }

    /** Answers the file picker the app opened with a file holding [bytes]. */
    fun pick(name: String, bytes: ByteArray) {
        val file = File(app.cacheDir, "picked/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        shadowOf(main).callOnActivityResult(shadowOf(main).nextStartedActivityForResult.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Runs the service the app started last (an IntentService) on its own worker thread. */
    fun runService() {
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildIntentService(DownloadFileService::class.java, intent).create().startCommand(0, 1)
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    fun Dialog.txt(id: Int) = findViewById<TextView>(id)
    fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
}
