/*
 * Runs the password reset from the login screen through the code screen, the reset screen and the
 * result screen, then backs out of them. Each screen is built from the one that started it, and
 * the SMS code is read back from the server. At the end, results are replayed by hand up the
 * chain, from the result screen to the reset screen to the code screen, because Robolectric does
 * not pass results between built activities.
 */
package com.prirevio.launch

import android.app.Activity
import android.widget.TextView
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.ForgetPasswordActivity
import com.prirevio.chat.launch.LoginActivity
import com.prirevio.chat.launch.ResetPasswordActivity
import com.prirevio.chat.launch.StateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ForgetPasswordTest : AppTest() {
    @Test
    fun resetByCodeShowsTheResultAndClosesTheFlow() {
        val mobile = "15360000003"
        register(mobile)
        val login = fromStart(R.id.tvLogin, LoginActivity::class.java)
        login.type(R.id.etPhone, mobile)
        login.click(R.id.tvForget)
        val forget = next(login, ForgetPasswordActivity::class.java)
        // Waits until the code button's text turns to 重新发送, which follows a sent code.
        waitFor("code sent") { forget.findViewById<TextView>(R.id.tvCode).text.startsWith("重新发送") }
        forget.type(R.id.etCode, smsCode(mobile))
        forget.click(R.id.tvNext)
        // Uses await because the reset screen opens only after the code check returns from the
        // server.
        val reset = await(forget, ResetPasswordActivity::class.java)

        reset.type(R.id.etPasswordAgain, "secret3")
        reset.click(R.id.tvNext)
        // Only the repeat field is filled, so the empty new password is refused with a toast
        // before any request is made.
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast())
        reset.type(R.id.etPassword, "secret3")
        reset.click(R.id.tvNext)
        val state = await(reset, StateActivity::class.java)
        assertEquals("操作成功", state.findViewById<TextView>(R.id.tvTip).text.toString())
        // Logging in with the new password through the API shows the server took the change.
        assertEquals(200, post("/api/Passport/login", "account" to mobile, "password" to "secret3")["code"].asInt)

        // Back from the result closes the reset and the code screens, back to the login screen
        state.onBackPressed()
        // Passed with null data. The reset screen then finishes with RESULT_OK, which the code
        // screen receives in turn and finishes too.
        shadowOf(reset).receiveResult(state.intent, shadowOf(state).resultCode, null)
        assertEquals(Activity.RESULT_OK, shadowOf(reset).resultCode)
        shadowOf(forget).receiveResult(reset.intent, shadowOf(reset).resultCode, null)
        assertTrue(reset.isFinishing && forget.isFinishing)
    }
}
