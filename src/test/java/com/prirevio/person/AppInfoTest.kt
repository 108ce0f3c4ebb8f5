/*
 * Checks the About screen's back button and the version check. The server stub is first on the
 * current version, then switched to a newer forced one, and reset afterwards in a finally block so
 * later tests see the default again. The forced dialog can't be dismissed, and its button opens a
 * market link.
 */
package com.prirevio.person

import android.view.View
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.chat.person.AboutActivity
import com.prirevio.chat.person.SettingActivity
import com.prirevio.chat.person.SystemActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AppInfoTest : PersonBase() {
    /** Settings -> 系统 -> 版本检查: the dialog the check shows. */
    private fun check(setting: SettingActivity): android.app.Dialog {
        val system = go(setting, R.id.tvSystem, SystemActivity::class.java)
        // The download address ending in /download shows the version info has loaded, so the check
        // has data to compare against.
        waitFor("version") { text(system.window.decorView, R.id.tvDownload).endsWith("/download") }
        system.findViewById<View>(R.id.llVersion).performClick()
        return ShadowDialog.getLatestDialog()
    }

    private fun message(d: android.app.Dialog) = d.findViewById<TextView>(R.id.tv_dialog_message).text.toString()

    @Test
    fun versionCheckForcedUpdateAndAbout() {
        signIn("15413400001")
        val main = meTab()
        val about = go(main, R.id.ll_about, AboutActivity::class.java)
        about.findViewById<View>(R.id.ivBack).performClick()
        assert(about.isFinishing)
        Thread.sleep(1100) // one launch a second
        val setting = go(main, R.id.llSet, SettingActivity::class.java)
        assertEquals("你的版本已经是最新版本", message(check(setting)))

        get("/stub/version?version_code=2&is_force=1")
        try {
            Thread.sleep(1100)
            val update = check(setting)
            assert(message(update).contains("最新版本: 1.0.1"))
            // Forced means the dialog can't be cancelled and its dismiss icon is hidden.
            assertFalse("forced: no way to dismiss", shadowOf(update).isCancelable)
            assertEquals(View.GONE, update.findViewById<View>(R.id.iv_dialog_dismiss).visibility)
            update.findViewById<View>(R.id.tv_dialog_pos).performClick()
            // The update button starts a market: URI.
            assertEquals("market", shadowOf(setting).nextStartedActivity.data?.scheme)
        } finally {
            get("/stub/version?version_code=1&is_force=0")
        }
    }
}
