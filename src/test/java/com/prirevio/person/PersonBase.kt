/*
 * Helpers for the Me-tab tests, which drive the app's screens by clicks and check the outcome
 * against the same server through REST calls. Navigation goes through go, which clicks a view and
 * hands the launched screen to next, or through await, which first waits for an activity to start
 * a screen after its network work and then checks that screen's class. wallet sets up an account
 * only through the server, in a fixed order: bank card with real name, then pay password, then an
 * optional paid recharge. walletScreen relies on that real name having reached MyApplication.self
 * before it opens the wallet.
 */
package com.prirevio.person

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.ChatBase
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.person.PersonFragment
import com.prirevio.chat.person.WalletActivity
import com.prirevio.core.MyApplication
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The Me tab and its screens, reached as the user does: app start -> 我的. */
abstract class PersonBase : ChatBase() {
    /** MainActivity opened on the Me tab. */
    fun meTab(): MainActivity = start(MainActivity::class.java).get().also { it.findViewById<View>(R.id.tab4).performClick() }

    /** The Me tab's own view (other tabs reuse some ids). */
    fun meView(main: MainActivity): View = main.supportFragmentManager.fragments.first { it is PersonFragment }.requireView()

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
        // Robolectric's nextStartedActivity removes the intent it returns, so the predicate keeps
        // the first one it sees in started; reading it again after the wait would give a later
        // launch or null.
        waitFor("a screen started") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /** Like next, once [from] has started [type] after its HTTP work. */
    fun <T : Activity> await(from: Activity, type: Class<T>): T {
        val intent = started(from)
        // A launch of some other screen fails here by class name, before the intent is used to
        // build type.
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The outcome StateActivity was started with ("success"/"failure"). */
    fun state(activity: Activity): String? = started(activity).getStringExtra("activity_intent_single_data")

    /** Lets [ms] of main-looper time pass (the app's postDelayed work). */
    fun later(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A wallet set up through the server as its own clients would: real name (by a card), pay password, paid recharge. */
    fun wallet(token: String, mobile: String, balance: Int = 0) {
        post("/api/User/add_bank", "token" to token, "real_name" to "张三", "idcard" to "110101199001011234", "bank_card" to "6222000011112222", "mobile" to mobile)
        post("/api/User/set_pay_password", "token" to token, "pay_password" to "123456")
        // The order_num in the recharge answer is paid through the server's /stub/pay path, so
        // wallet(token, mobile, 100) leaves a balance of 100; with a balance of 0 or less no order
        // is made.
        if (balance > 0) get("/stub/pay?order_num=" + post("/api/User/user_recharge", "token" to token, "mode" to 1, "amount" to balance)["data"].asJsonObject["order_num"].asString)
    }

    fun balance(token: String) = post("/api/User/profile", "token" to token)["data"].asJsonObject["balance"].asDouble

    /** The laid-out rows of [activity]'s list once it has at least [min]. */
    fun listRows(activity: Activity, min: Int = 1): List<View> {
        val rv = activity.findViewById<RecyclerView>(R.id.rv)
        // Counts adapter items, not laid-out views; an adapter not yet set counts as 0.
        waitFor("$min rows") { (rv.adapter?.itemCount ?: 0) >= min }
        return laid(rv)
    }

    fun text(v: View, id: Int): String = v.findViewById<TextView>(id).text.toString()

    /** Me tab -> 钱包, once the profile shows the real name the wallet needs. */
    fun walletScreen(): WalletActivity {
        val main = meTab()
        waitFor("profile") { MyApplication.self?.realname != null }
        return go(main, R.id.llWallet, WalletActivity::class.java)
    }

    /**
     * Null when no toast has been shown since Robolectric last reset its toasts.
     */
    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
}
