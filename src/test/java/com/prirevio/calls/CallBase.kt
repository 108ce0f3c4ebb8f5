/*
 * Base for call tests between the app's user and one friend. Robolectric does not start services
 * or activities by itself, so android drains the started-service and started-activity queues. It
 * keeps one SingleChatService controller, stacks call screens in screens, pauses whatever they
 * cover and resumes it when all are destroyed. until, showing and tap run android on every round,
 * and hangUp tears everything down after each test. friendSends, friendCalls and friendGot drive
 * and check the other side through the server.
 */
package com.prirevio.calls

import android.app.Activity
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.prirevio.chat.ChatBase
import com.prirevio.chat.R
import com.prirevio.chat.chat.SingleRTCActivity
import com.prirevio.chat.chat.rtc.SingleChatService
import com.prirevio.core.MyApplication
import com.prirevio.core.sql.MessageType
import org.json.JSONObject
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * Two friends; the app's user calls or is called. Android's part is played here: the call service
 * runs the intents the app starts (one instance until it stops itself), and the call screens it
 * starts come up over the screen in front (a start of the call screen in front reaches it as a new intent).
 */
abstract class CallBase : ChatBase() {
    /**
     * null until the app first starts the call service.
     */
    var service: ServiceController<SingleChatService>? = null
    /**
     * Call screens in the order they were built; the last one is in front.
     */
    val screens = mutableListOf<ActivityController<out SingleRTCActivity>>()
    /**
     * Controllers already paused and stopped, so none is paused or stopped twice.
     */
    private val left = mutableSetOf<Any>()
    /** The screen the call screens came over; it comes back when they are gone. */
    private var under: Activity? = null
    val shown: SingleRTCActivity get() = screens.last().get()

    @After
    fun hangUp() {
        // Screens still alive are stopped and destroyed, then the service is destroyed, and the
        // looper runs their teardown work.
        screens.filter { !it.get().isDestroyed }.forEach { leave(it).destroy() }
        service?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * add returns false for a controller already left, so its pause and stop run only once.
     */
    private fun leave(c: ActivityController<out SingleRTCActivity>) = c.apply { if (left.add(c)) pause().stop() }

    /** Hands the started services and call screens on, as Android would. */
    fun android() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // Handles every service start made since the last round.
            val intent = app.nextStartedService ?: break
            // The running service is reused unless it stopped itself; a self-stopped one is
            // destroyed and a new instance is created for the intent.
            val s = service?.takeUnless { shadowOf(it.get()).isStoppedBySelf }
            service?.takeIf { it != s }?.destroy()
            service = s?.withIntent(intent)?.startCommand(0, 0)
                ?: Robolectric.buildService(SingleChatService::class.java, intent).create().startCommand(0, 0)
        }
        while (true) {
            val intent = app.nextStartedActivity ?: break
            val name = intent.component!!.className
            // Activities other than call screens are taken off the queue and dropped.
            if (!name.endsWith("RTCActivity")) continue
            // A start of the same class as the front screen, while it is not finishing, goes to
            // that screen as a new intent.
            val s = screens.lastOrNull()?.takeIf { !it.get().isFinishing && it.get().javaClass.name == name }
            if (s != null) s.newIntent(intent)
            else {
                // A new screen covers the previous call screen, or, when there is none, the app's
                // current activity, which is paused and remembered in under.
                screens.lastOrNull()?.let { leave(it) } ?: MyApplication.currentActivity.takeIf { it !is SingleRTCActivity }?.let {
                    under = it.also { getInstrumentation().callActivityOnPause(it) }
                }
                @Suppress("UNCHECKED_CAST")
                screens += Robolectric.buildActivity(Class.forName(name) as Class<SingleRTCActivity>, intent).setup()
            }
        }
        // Screens that finished themselves are destroyed.
        screens.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { leave(it).destroy() }
        // Once every call screen is destroyed, the covered activity is resumed a single time and
        // under is cleared.
        if (screens.all { it.get().isDestroyed }) under?.let { getInstrumentation().callActivityOnResume(it) }.also { under = null }
    }

    /** Waits for a state of the call while Android does its part. */
    fun until(what: String, check: () -> Boolean) = waitFor(what) { android(); shadowOf(Looper.getMainLooper()).idle(); check() }

    /** The call screen of the given kind shows [status]. */
    fun showing(kind: Class<out SingleRTCActivity>, status: String) = until(status) {
        // True only when the front screen is of the given class, is not finishing and its status
        // text matches exactly.
        screens.lastOrNull()?.get()?.let { it.javaClass == kind && !it.isFinishing && it.findViewById<TextView>(R.id.statusV).text == status } == true
    }

    fun tap(id: Int) {
        shown.findViewById<View>(id).performClick()
        // Runs the services and screens that the click started.
        android()
    }

    /** Lets the call run for some seconds on the main looper's clock. */
    fun talk(seconds: Long) = shadowOf(Looper.getMainLooper()).run { idle(); idleFor(Duration.ofMillis(seconds * 1000 + 100)) }

    /** The last call message the server holds for the friend with the given event: its id and content. */
    fun friendGot(event: String): Pair<Long, JSONObject> {
        var found: JsonObject? = null
        until("a call message \"$event\" for the friend") {
            // Of the friend's inbox messages, the last call message with the given event wins.
            found = inbox(friend["id"].asInt)["messages"].asJsonArray.map { it.asJsonObject }.lastOrNull {
                it["objName"].asString == MessageType.RTCMsg.rcName && JSONObject(it["content"].asString).getString("event") == event
            }
            found != null
        }
        // found is not null here, because until returns only after the check has seen it set.
        return found!!["id"].asLong to JSONObject(found!!["content"].asString)
    }

    /** The friend's own client sends a call message to the app's user; answers its id. */
    fun friendSends(content: JSONObject, id: Long = clock()): Long {
        say("", MessageType.RTCMsg, content.toString(), id = id)
        return id
    }

    /** The friend calls the app's user. */
    fun friendCalls(type: String) = friendSends(JSONObject().put("type", type).put("offer", friend["chat_id"].asLong).put("event", "call"))
}
