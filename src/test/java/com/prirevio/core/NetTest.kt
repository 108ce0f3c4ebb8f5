/*
 * Exercises the app's network layer against the test server in four ways: a profile refresh and
 * socket sign-in with heartbeats, a rejected token that logs the user out, the error callback of
 * HttpRetro.req, and a 502 reply that opens the busy screen. withServer switches the base address
 * through the chat.base_url system property and restores it afterwards. online reads the server's
 * inbox for a user.
 */
package com.prirevio.core

import android.view.View
import com.google.gson.JsonObject
import com.prirevio.AppTest
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.launch.StartActivity
import com.prirevio.chat.launch.StateActivity
import com.prirevio.chat.person.WalletActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.util.Preference
import com.sun.net.httpserver.HttpServer
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

class NetTest : AppTest() {
    /**
     * Fetches the inbox JSON for an id and returns its online flag.
     */
    private fun online(id: Int) = com.google.gson.Gson().fromJson(get("/stub/inbox?user_id=$id"), JsonObject::class.java)["online"].asBoolean

    /** Points the app at another server for the duration of run. */
    private fun <T> withServer(url: String, run: () -> T): T {
        // The old value is put back in finally, so later tests see the usual address even if run
        // throws.
        val old = System.getProperty("chat.base_url")
        System.setProperty("chat.base_url", url)
        try { return run() } finally { System.setProperty("chat.base_url", old) }
    }

    @Test
    fun aSignedInScreenRefreshesTheProfileAndSignsTheSocketInWithPulses() {
        val me = signIn("15190000011")
        // The nickname is changed on the server first, so only a fresh profile load can bring 新名字
        // into the app.
        post("/api/User/update_profile", "token" to me.token, "type" to "nickname", "update_info" to "新名字")
        val pulses = AtomicInteger()
        val watch = object : SocketActionAdapter() {
            override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData?) {
                // Replies with 14 in the ninth head byte are counted, and the wait needs at least
                // one.
                if (data?.headBytes?.get(8)?.toInt() == 14) pulses.incrementAndGet()
            }
        }
        // The listener is registered on the manager for the host in chat.tcp.host and port 23000,
        // and it is removed in finally even when the wait fails.
        val manager = OkSocket.open(ConnectionInfo(System.getProperty("chat.tcp.host"), 23000)).apply { registerReceiver(watch) }
        try {
            start(MainActivity::class.java)
            waitFor("profile refreshed, socket signed in, a pulse answered") {
                MyApplication.self?.nickname == "新名字" && online(me.id) && pulses.get() > 0
            }
            // The new nickname must also be stored in the local database, not only held in memory.
            assertEquals("新名字", CommonSQL.getInstance(RuntimeEnvironment.getApplication()).loadUser()!!.nickname)
        } finally {
            manager.unRegisterReceiver(watch)
        }
    }

    @Test
    fun aRejectedTokenLogsTheUserOutToTheStartScreen() {
        val me = signIn("15190000012")
        // Signing out on the server invalidates the token still saved in the app, so the wallet
        // screen's next request is rejected.
        post("/api/User/sign_out", "token" to me.token)
        start(WalletActivity::class.java)
        // The saved token is cleared on logout, and that is the signal waited for.
        waitFor("logged out") { Preference.token.isEmpty() }
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(StartActivity::class.java.name, intent.component!!.className)
        assertEquals("请重新登录", intent.getStringExtra("message"))
        assertNull(MyApplication.self)
        // After logout the phone number stays in start_phone, while MyApplication.self is cleared.
        assertEquals("15190000012", MyApplication.start_phone)
    }

    /** After a rejected token the main screen, shown again, still resumes. */
    @Test
    fun theMainScreenResumesAfterALogout() {
        val me = signIn("15190000015")
        post("/api/User/sign_out", "token" to me.token)
        val main = start(MainActivity::class.java)
        waitFor("logged out") { Preference.token.isEmpty() }
        // Takes the screen through a full stop and restart, and the test passes if none of these
        // steps throws after the logout.
        main.pause().stop().restart().start().resume()
    }

    @Test
    fun failuresReachTheFailureLambdaAndFreeTheView() {
        signIn("15190000013")
        // A plain view is passed to req. It must be disabled while the request runs and enabled
        // again after the error.
        val view = View(RuntimeEnvironment.getApplication())
        val got = mutableListOf<String>()
        // Group 999999 is expected not to exist, so reaching the success lambda fails the test.
        HttpRetro.req(HttpRetro.api.group("", "999999"), view = view, error = { got += it }) { fail("no such group") }
        assertFalse(view.isEnabled)
        waitFor("server error") { got.size == 1 && view.isEnabled }
        assertEquals("群聊不存在", got[0])
        // Nothing listens on port 1 of loopback, so the request fails at the network level and
        // adds a second message through the error lambda.
        withServer("http://127.0.0.1:1") {
            HttpRetro.req(HttpRetro.api.profile(), error = { got += it }) { fail("unreachable") }
            waitFor("network error") { got.size == 2 }
        }
    }

    @Test
    fun aBusyServerOpensTheBusyScreenOverAnInnerScreen() {
        signIn("15190000014")
        // Port 0 lets the system pick a free port, which is read back through busy.address.port.
        val busy = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Every path answers 502, and a length of -1 means no response body is sent.
        busy.createContext("/") { it.sendResponseHeaders(502, -1); it.close() }
        busy.start()
        try {
            withServer("http://127.0.0.1:${busy.address.port}") {
                val wallet = start(WalletActivity::class.java).get()
                // The wallet screen is an inner screen, and the busy screen must be started from
                // it.
                waitFor("busy screen") { shadowOf(wallet).peekNextStartedActivity() != null }
                // StateActivity learns which state to show through the BaseActivity.agent extra,
                // here busy.
                assertEquals("busy", next(wallet, StateActivity::class.java).intent.getStringExtra(BaseActivity.agent))
            }
        } finally {
            // The server is stopped with no delay, and this runs even when the check fails.
            busy.stop(0)
        }
    }
}
