/*
 * Withdraws 20 from a wallet of 100 through the withdrawal screen and the pay-password sheet. It
 * then checks the outcome screen, the balance of 80 and the account on the newest order.
 */
package com.prirevio.person

import android.widget.EditText
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prirevio.chat.R
import com.prirevio.chat.person.WithdrawalActivity
import com.prirevio.chat.wxapi.PassWordLayout
import com.prirevio.core.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class WithdrawalTest : PersonBase() {
    @Test
    fun aWithdrawalIsRecorded() {
        val me = signIn("15512400001")
        wallet(me.token, me.mobile, 100)
        val wallet = walletScreen()
        // Waits for the profile load to bring the 100 into MyApplication.self before the form is
        // opened.
        waitFor("balance") { MyApplication.self?.balance == 100.0 }
        val out = go(wallet, R.id.rlWithdrawal, WithdrawalActivity::class.java)
        // The form is filled only after its limits text, which includes 50000, has appeared.
        waitFor("limits") { text(out.window.decorView, R.id.tvLimit).contains("50000") }
        out.findViewById<EditText>(R.id.etAccount).setText("pay@example.com")
        out.findViewById<EditText>(R.id.etMoney).setText("20")
        out.findViewById<android.view.View>(R.id.btnRecharge).performClick()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<PassWordLayout>(R.id.mPassWordLayout)!!.add("123456")
        assertEquals("success", state(out))
        // 100 - 20 = 80.
        assertEquals(80.0, balance(me.token), 0.0)
        // Page 1's first entry is the newest order; its wr object holds the withdrawal's account.
        val log = post("/api/User/order_list", "token" to me.token, "page" to 1)["data"].asJsonObject["data"].asJsonArray[0].asJsonObject
        assertEquals("pay@example.com", log["wr"].asJsonObject["account"].asString)
    }
}
