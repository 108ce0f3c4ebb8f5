package com.prirevio

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.bumptech.glide.request.target.ViewTarget
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.UserModel
import com.prirevio.core.util.Preference
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * Base of the app's tests: one stub server on this machine for the whole run (its address is the
 * app's chat.base_url setting), a fresh app per test, and helpers that act as other users through
 * the server's REST side.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun resetApp() {
        base
        Preference.clear()
        // The app's static state outlives each test's Application in this one process.
        MyApplication.start_phone = ""
        MyApplication.history = null
        BaseActivity.onMessageFilter = null
        BaseActivity.currentChatMessageId = 0L
        BaseActivity.onCall = null
        BaseActivity.onRoom = null
        MyApplication.self = null
        MyApplication.socket?.disconnect()
    }

    /**
     * Robolectric creates the application anew for each test in one process, and JApplication sets
     * Glide's view tag id, which Glide allows only before its first request: that is reset here.
     */
    @After
    fun resetGlide() {
        ViewTarget::class.java.getDeclaredField("isTagUsedAtLeastOnce").apply { isAccessible = true }.setBoolean(null, false)
    }

    /** Runs the main looper until check holds, letting HTTP and TCP work finish on their threads. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Like waitFor, while the main thread's clock runs on by [stepMs] a round (for work the app posts with a delay). */
    fun ticking(what: String, stepMs: Long = 100, check: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs)); check() }

    /** One load-more of [refresh] fails (the app is pointed at a closed port), then the next one goes to the server. */
    fun loadMoreAfterAFailedOne(refresh: SmartRefreshLayout) {
        val server = System.getProperty("chat.base_url")
        val toasts = ShadowToast.shownToastCount()
        System.setProperty("chat.base_url", "http://127.0.0.1:1")
        try {
            refresh.autoLoadMore()
            ticking("the network error") { ShadowToast.shownToastCount() > toasts && ShadowToast.getTextOfLatestToast().contains("127.0.0.1:1") }
        } finally {
            System.setProperty("chat.base_url", server)
        }
        ticking("the load-more over") { refresh.state == RefreshState.None }
        refresh.autoLoadMore()
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent ?: Intent(RuntimeEnvironment.getApplication(), type)).setup()

    /** The activity that the given one started last, built and set up. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertTrue("expected ${type.simpleName}, got ${intent?.component?.className}", intent?.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Registers (or logs in) a user by mobile through the server, as another device would. */
    fun register(mobile: String): JsonObject {
        post("/api/Sms/send", "mobile" to mobile, "event" to "register", "country" to "86")
        val user = post("/api/Passport/mobilelogin", "mobile" to mobile, "captcha" to smsCode(mobile))
        return user.getAsJsonObject("data").getAsJsonObject("userinfo")
    }

    /** Registers a user and signs the app in as that user, the way the login screen does. */
    fun signIn(mobile: String): UserModel {
        val user = Gson().fromJson(register(mobile), UserModel::class.java)
        CommonSQL.getInstance(RuntimeEnvironment.getApplication()).insertUser(user)
        MyApplication.self = user
        Preference.putToken(user.token)
        return user
    }

    companion object {
        /**
         * The stub server, started once for the JVM; the property is the app's setting. Its TCP side
         * takes the port the app fixes (23000) when free, else any (then only TCP jobs fail). It
         * listens on a loopback address of this process (the app's chat.tcp.host setting), so test
         * runs side by side each have 23000 free.
         */
        val base: String by lazy {
            val pid = ProcessHandle.current().pid()
            System.getProperty("chat.tcp.host") ?: System.setProperty("chat.tcp.host", "127.${1 + (pid shr 16) % 250}.${(pid shr 8) and 255}.${pid and 255}")
            System.getProperty("chat.base_url") ?: (try { StubServer.start(0, 23000) } catch (e: java.io.IOException) { StubServer.start(0, 0) }).baseUrl().also {
                System.setProperty("chat.base_url", it)
            }
        }

        fun smsCode(mobile: String): String = get("/stub/sms?mobile=$mobile")

        fun get(path: String): String = (URL(base + path).openConnection() as HttpURLConnection).inputStream.reader().readText()

        /** A REST call to the server as another client would make it; returns the envelope. */
        fun post(path: String, vararg params: Pair<String, Any>): JsonObject {
            val query = params.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }
            val c = URL("$base$path?$query").openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            return Gson().fromJson(c.inputStream.reader().readText(), JsonObject::class.java)
        }
    }
}
