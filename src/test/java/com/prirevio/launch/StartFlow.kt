/*
 * Extensions that the launch tests chain together. One drives the launcher to the start screen and
 * on to a chosen screen. Another waits for a screen that opens only after a server call before
 * building it. The last two fill or click views by id.
 */
package com.prirevio.launch

import android.app.Activity
import android.widget.CheckBox
import android.widget.TextView
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.SplashActivity
import com.prirevio.chat.launch.StartActivity
import com.prirevio.core.util.Preference
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowView.clickOn

/** From the launcher to the start screen (agreement accepted earlier), box ticked, then the given screen. */
fun <T : Activity> AppTest.fromStart(button: Int, type: Class<T>): T {
    // Stored before the launcher runs, so the start screen finds the agreement already accepted.
    Preference.putAgreement()
    val start = next(start(SplashActivity::class.java).get(), StartActivity::class.java)
    // The box has to be ticked: without it the start screen refuses to go on, as WelcomeTest
    // checks.
    start.findViewById<CheckBox>(R.id.cbAgree).isChecked = true
    clickOn(start.findViewById(button))
    return next(start, type)
}

/** Waits until the activity has started a screen (after a server call), then builds it. */
fun <T : Activity> AppTest.await(from: Activity, type: Class<T>): T {
    // peek leaves the intent in the queue, so next can still take it and build the screen.
    waitFor(type.simpleName) { shadowOf(from).peekNextStartedActivity() != null }
    return next(from, type)
}

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

fun Activity.click(id: Int) = clickOn(findViewById(id))
