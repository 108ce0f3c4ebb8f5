/*
 * Sets, changes and recovers the pay password through the settings' password manager. Digits are
 * entered into the six-box PassWordLayout on one screen and repeated on a second. Each result is
 * read from the state screen and checked against the server's checkPayword.
 */
package com.prirevio.person

import android.widget.EditText
import com.prirevio.chat.R
import com.prirevio.chat.person.*
import com.prirevio.chat.wxapi.PassWordLayout
import com.prirevio.core.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Test

class PayPasswordTest : PersonBase() {
    private fun manager() = go(go(meTab(), R.id.llSet, SettingActivity::class.java), R.id.tvPassword, PasswordManagerActivity::class.java)
    /**
     * add puts the digits into the six-box layout, which moves on by itself once it is filled.
     */
    private fun PassWordLayout.type(p: String) = add(p)
    private fun pass(a: android.app.Activity) = a.findViewById<PassWordLayout>(R.id.passLayout)

    /** New password twice on SetPay then AgainPay; the state screen reports the server's answer. */
    private fun enterTwice(set: SetPayActivity, p: String): String? {
        pass(set).type(p)
        val again = next(set, AgainPayActivity::class.java)
        pass(again).type(p)
        return state(again)
    }

    @Test
    fun setChangeAndForgetThePayPassword() {
        val me = signIn("15452000001")
        val set = go(manager(), R.id.tvChangePay, SetPayActivity::class.java)
        pass(set).type("111111")
        val mismatch = next(set, AgainPayActivity::class.java)
        pass(mismatch).type("111112")
        // A mismatch is refused with a toast and closes the second screen, leaving SetPay for a
        // new try.
        assertEquals("两次密码不同" to true, lastToast() to mismatch.isFinishing)
        Thread.sleep(1100) // one launch a second
        assertEquals("success", enterTwice(set, "111111"))
        assertEquals(200, code(me.token, "/api/User/checkPayword", "payword" to "111111"))

        meTab() // a screen start refreshes the profile
        // Once first_password is 1, tvChangePay opens ChangePayActivity instead of SetPayActivity.
        waitFor("profile") { MyApplication.self?.first_password == 1 }
        val change = go(manager(), R.id.tvChangePay, ChangePayActivity::class.java)
        pass(change).type("000000")
        waitFor("wrong old refused") { lastToast() == "支付密码错误" }
        pass(change).type("111111")
        // The right old password opens SetPay after a server check, so await waits for it.
        assertEquals("success", enterTwice(await(change, SetPayActivity::class.java), "222222"))
        assertEquals(200, code(me.token, "/api/User/checkPayword", "payword" to "222222"))

        // Keeps the current code so the wait below can see the new code the forget screen sends.
        val old = smsCode(me.mobile)
        val forget = go(manager(), R.id.tvForgetPay, ForgetPayActivity::class.java)
        waitFor("code sent") { smsCode(me.mobile) != old }
        forget.findViewById<EditText>(R.id.etCode).setText(smsCode(me.mobile))
        assertEquals("success", enterTwice(go(forget, R.id.tvNext, SetPayActivity::class.java), "333333"))
        assertEquals(200, code(me.token, "/api/User/checkPayword", "payword" to "333333"))
    }
}
