package com.prirevio.person

import android.app.Activity
import android.content.Intent
import android.view.View
import com.prirevio.chat.ChatBase
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Me tab and its screens, reached as the user does: app start -> 我的. */
abstract class PersonBase : ChatBase() {
    /** MainActivity opened on the Me tab. */
    fun meTab(): MainActivity = start(MainActivity::class.java).get().also { it.findViewById<View>(R.id.tab4).performClick() }

    /** Clicks a view of [from] and follows the screen it starts. */
    fun <T : Activity> go(from: Activity, id: Int, type: Class<T>): T {
        from.findViewById<View>(id).performClick()
        return next(from, type)
    }

    /** The server's answer to a REST call as [token]'s user: its code (200 = ok). */
    fun code(token: String, path: String, vararg params: Pair<String, Any>) = post(path, "token" to token, *params)["code"].asInt

    /** Waits until [activity] starts a screen (after its HTTP work), and returns that intent. */
    fun started(activity: Activity): Intent {
        var started: Intent? = null
        waitFor("a screen started") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /** Like next, once [from] has started [type] after its HTTP work. */
    fun <T : Activity> await(from: Activity, type: Class<T>): T {
        val intent = started(from)
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The outcome StateActivity was started with ("success"/"failure"). */
    fun state(activity: Activity): String? = started(activity).getStringExtra("activity_intent_single_data")

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
}
