/*
 * Registers by SMS. It picks a country on the area screen and passes the choice back by hand, then
 * enters the phone number, fails once with a wrong code, passes with the real code read from the
 * server, and sets a password. At the end it checks the new password against the login API.
 */
package com.prirevio.launch

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.AreaActivity
import com.prirevio.chat.launch.CaptchaActivity
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.launch.PasswordActivity
import com.prirevio.chat.launch.RegisterActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.util.Preference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SmsRegisterTest : AppTest() {
    @Test
    fun registerBySmsWithAChosenCountryThenSetThePassword() {
        val mobile = "15390000002"
        val register = fromStart(R.id.tvRegister, RegisterActivity::class.java)
        register.click(R.id.tvArea)
        val area = next(register, AreaActivity::class.java)
        val rv = area.findViewById<RecyclerView>(R.id.rv)
        // More than five rows means the country list has loaded.
        waitFor("country list") { rv.adapter!!.itemCount > 5 }
        area.type(R.id.etChat, "香港")
        // The search runs on the editor's search action and leaves exactly one match.
        area.findViewById<EditText>(R.id.etChat).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("search") { rv.adapter!!.itemCount == 1 }
        // Laying out the list makes it create row views, so the holder at position 0 exists and
        // can be clicked.
        rv.layout(0, 0, 1000, 1000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(register).receiveResult(area.intent, shadowOf(area).resultCode, shadowOf(area).resultIntent)
        // The chosen country's code now shows on the register screen.
        assertEquals("+852", register.findViewById<TextView>(R.id.tvArea).text.toString())

        register.type(R.id.etPhone, mobile)
        Thread.sleep(1000) // a screen drops a second jump within a second
        register.click(R.id.btnPhone)
        val captcha = await(register, CaptchaActivity::class.java)
        // The code 0000 is refused with a toast. The real code is then read back from the server.
        captcha.type(R.id.etCode, "0000")
        captcha.click(R.id.btnPhone)
        waitFor("wrong code message") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        captcha.type(R.id.etCode, smsCode(mobile))
        captcha.click(R.id.btnPhone)
        val password = await(captcha, PasswordActivity::class.java)
        // The token is stored as soon as the code check passes, before any password is set.
        assertEquals(MyApplication.self!!.token, Preference.token)

        password.type(R.id.etPassword, "secret2")
        password.type(R.id.etPasswordAgain, "secret2")
        password.click(R.id.btnPhone)
        await(password, MainActivity::class.java)
        // Logging in with secret2 through the API confirms the password reached the server.
        assertEquals(200, post("/api/Passport/login", "account" to mobile, "password" to "secret2")["code"].asInt)
    }
}
