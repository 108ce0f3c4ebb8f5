/*
 * Walks the settings screens as a signed-in user. It turns off the check on who may add them,
 * changes the login password, moves the account to a new mobile with codes sent to the old and new
 * numbers, and signs out of all devices. Each step is checked on the server: the profile's fields,
 * a login with the new password, and a 401 for the old token.
 */
package com.prirevio.person

import android.view.View
import android.widget.EditText
import com.prirevio.chat.R
import com.prirevio.chat.person.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import com.prirevio.chat.launch.StartActivity

class SecurityTest : PersonBase() {
    private fun fill(a: android.app.Activity, vararg v: Pair<Int, String>) = v.forEach { (id, t) -> a.findViewById<EditText>(id).setText(t) }

    @Test
    fun passwordMobileAndWhoMayAddMe() {
        val me = signIn("15483200001")
        // Gives the account a known password, so the change screen has an old one to enter.
        post("/api/User/set_password", "token" to me.token, "new_password" to "old111", "re_password" to "old111")
        val setting = go(meTab(), R.id.llSet, SettingActivity::class.java)
        val safe = go(setting, R.id.tvSafe, SafeActivity::class.java)
        safe.findViewById<View>(R.id.ivOn).performClick()
        waitFor("switched") { safe.findViewById<View>(R.id.ivOn).isSelected }
        assertEquals(0, post("/api/User/profile", "token" to me.token)["data"].asJsonObject["check_add_me"].asInt)

        Thread.sleep(1100)
        val change = go(go(setting, R.id.tvPassword, PasswordManagerActivity::class.java), R.id.tvChange, ChangePasswordActivity::class.java)
        fill(change, R.id.etOld to "old111", R.id.etNew to "new222", R.id.etAgain to "new222")
        change.findViewById<View>(R.id.tvNext).performClick()
        assertEquals("success", state(change))
        assertEquals(200, post("/api/Passport/login", "account" to me.mobile, "password" to "new222")["code"].asInt)

        val sent = smsCode(me.mobile)
        val mobile = go(go(meTab(), R.id.llInfo, InfoActivity::class.java), R.id.llPhone, MobileActivity::class.java)
        // Opening the mobile screen sends a new code to the current number; sent, read beforehand,
        // lets the wait tell it apart from any earlier code.
        waitFor("code to the old number") { smsCode(me.mobile) != sent }
        fill(mobile, R.id.etCode to smsCode(me.mobile))
        mobile.findViewById<View>(R.id.tvNext).performClick()
        val reset = await(mobile, ResetMobileActivity::class.java)
        fill(reset, R.id.etAccount to "15483200009")
        reset.findViewById<View>(R.id.tvCode).performClick()
        // smsCode throws while the new number has no code yet, so the wait retries it until it
        // succeeds.
        waitFor("code to the new number") { runCatching { smsCode("15483200009") }.isSuccess }
        fill(reset, R.id.etCode to smsCode("15483200009"))
        reset.findViewById<View>(R.id.tvNext).performClick()
        waitFor("changed") { reset.isFinishing }
        assertEquals("15483200009", post("/api/User/profile", "token" to me.token)["data"].asJsonObject["mobile"].asString)

        Thread.sleep(1100)
        val leave = go(setting, R.id.tvSafe, SafeActivity::class.java)
        leave.findViewById<View>(R.id.tvAll).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_pos).performClick()
        await(leave, StartActivity::class.java)
        // After signing out everywhere, the old token is refused with 401.
        assertEquals(401, code(me.token, "/api/User/profile"))
    }
}
