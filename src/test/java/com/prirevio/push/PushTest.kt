package com.prirevio.push

import android.app.NotificationManager
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.push.CustomReceiver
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
        val seq = TagAliasOperatorHelper.sequence
        start(MainActivity::class.java)
        val helper = TagAliasOperatorHelper.getInstance()
        assertTrue(helper.pending[seq].run { action == TagAliasOperatorHelper.ACTION_GET && aliasAction })
        JReceiver().onAliasOperatorResult(app, JPushMessage().apply { sequence = seq })
        assertNull(helper.pending[seq])

        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("look_talk_ring")
        assertEquals("android.resource://${app.packageName}/${R.raw.whistle}", channel.sound.toString())
    }

    @Test
    fun openingAPushNotificationStartsTheMainScreen() {
        val receiver = CustomReceiver()
        receiver.onReceive(app, Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "t")
            .putExtra(JPushInterface.EXTRA_ALERT, "a").putExtra(JPushInterface.EXTRA_EXTRA, "{}"))
        receiver.onReceive(app, Intent(JPushInterface.ACTION_NOTIFICATION_OPENED))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
