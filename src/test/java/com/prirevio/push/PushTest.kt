/*
 * Checks the app's JPush wiring. A signed-in start files a pending alias query under the helper's
 * current sequence number, and the receiver clears it when an answer with that number arrives. The
 * ring channel plays the raw whistle sound. The second test sends the SDK's broadcasts to the app
 * and expects the opened notification to start MainActivity.
 */
package com.prirevio.push

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.push.JReceiver
import com.prirevio.chat.push.TagAliasOperatorHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun signedInStartAsksForTheAliasAndTheRingChannelHasTheWhistle() {
        signIn("15520000004")
        // Read before start: the alias query made during start is filed under this value.
        val seq = TagAliasOperatorHelper.sequence
        start(MainActivity::class.java)
        val helper = TagAliasOperatorHelper.getInstance()
        assertTrue(helper.pending[seq].run { action == TagAliasOperatorHelper.ACTION_GET && aliasAction })
        // An answer carrying the same sequence removes the pending entry.
        JReceiver().onAliasOperatorResult(app, JPushMessage().apply { sequence = seq })
        assertNull(helper.pending[seq])

        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("look_talk_ring")
        assertEquals("android.resource://${app.packageName}/${R.raw.whistle}", channel.sound.toString())
    }

    /** The SDK's broadcasts to the app's package reach its receiver; an opened notification starts the main screen. */
    @Test
    fun openingAPushNotificationStartsTheMainScreen() {
        // Neither received broadcast may start a screen, or the next started activity below would
        // be that screen instead of MainActivity.
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.packageName))
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.packageName).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "t")
            .putExtra(JPushInterface.EXTRA_ALERT, "a").putExtra(JPushInterface.EXTRA_EXTRA, "{}"))
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName).addCategory(app.packageName))
        // Runs the queued broadcasts and whatever they post to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
