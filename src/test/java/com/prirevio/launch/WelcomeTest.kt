/*
 * Opens the start screen with no agreement stored. It checks the four pages and the title, opens
 * the privacy page from the agreement dialog and declines the dialog. It then shows that login is
 * refused until the box is ticked, and that the agreement link opens its page.
 */
package com.prirevio.launch

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.SplashActivity
import com.prirevio.chat.launch.StartActivity
import com.prirevio.core.base.WebActivity
import com.prirevio.core.util.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView.clickOn

class WelcomeTest : AppTest() {
    @Test
    fun startScreenShowsItsPagesAndTheAgreementWithItsWebPages() {
        val start = next(start(SplashActivity::class.java).get(), StartActivity::class.java)
        assertEquals(4, start.findViewById<ViewPager>(R.id.vpStart).adapter!!.count)
        assertEquals("讯息秒达", start.findViewById<TextView>(R.id.tvTitle).text.toString())

        // No agreement is stored in this test, so the start screen shows the agreement dialog on
        // its own.
        val dialog = ShadowDialog.getLatestDialog()
        clickOn(dialog.findViewById<View>(R.id.tv_privacy))
        val web = next(start, WebActivity::class.java)
        // Checks both the URL the web view loaded and that the server serves a non-blank page at
        // that path.
        assertEquals("$base/index/help/privacy", shadowOf(web.findViewById<WebView>(com.prirevio.core.R.id.wv)).lastLoadedUrl)
        assertTrue(get("/index/help/privacy").isNotBlank())

        // Declining closes the dialog and leaves the agreement unstored.
        clickOn(dialog.findViewById<View>(R.id.tv_dialog_neg))
        assertFalse(dialog.isShowing)
        assertFalse(Preference.getAgreement())

        // Login waits for the agreement box
        start.click(R.id.tvLogin)
        assertEquals("请先勾选协议选项", ShadowToast.getTextOfLatestToast())
        // With the box unticked, no screen was started.
        assertNull(shadowOf(start).nextStartedActivity)
        Thread.sleep(1000) // a screen drops a second jump within a second
        start.click(R.id.tvAgree)
        // For the agreement, the URL is checked in the launch extra and not in the loaded page.
        assertEquals("$base/index/help/agreement", next(start, WebActivity::class.java).intent.getStringExtra("activity_intent_single_data"))
    }
}
