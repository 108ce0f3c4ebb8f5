/*
 * Recharges the wallet through the pay screen twice. The first payment is cancelled, and its order
 * must stay unpaid on the server. The second order is paid on the server, and it must show as
 * paid, raise the balance and head the bill list.
 */
package com.prirevio.person

import android.widget.EditText
import com.alipay.sdk.app.PayTask
import com.prirevio.chat.R
import com.prirevio.chat.person.BillListActivity
import com.prirevio.chat.person.RechargeActivity
import com.prirevio.chat.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class RechargeTest : PersonBase() {
    /** Wallet -> 充值 -> amount -> the pay screen, which creates the order. */
    private fun recharge(amount: String): WXPayEntryActivity {
        val form = go(walletScreen(), R.id.rlRecharge, RechargeActivity::class.java)
        form.findViewById<EditText>(R.id.etMoney).setText(amount)
        return go(form, R.id.btnRecharge, WXPayEntryActivity::class.java)
    }

    private fun order(pay: WXPayEntryActivity): String {
        // orderNum is private, so reflection reads it; it stays empty until the pay screen's order
        // request returns.
        val f = WXPayEntryActivity::class.java.getDeclaredField("orderNum").apply { isAccessible = true }
        waitFor("order created") { (f.get(pay) as String).isNotEmpty() }
        return f.get(pay) as String
    }

    @Test
    fun aRechargeStaysUnpaidUntilTheServerIsPaid() {
        val me = signIn("15472300001")
        wallet(me.token, me.mobile)
        val cancelled = recharge("10")
        val unpaid = order(cancelled)
        waitFor("the stand-in's answer") { text(cancelled.window.decorView, R.id.tvTip) == "用户取消支付" }
        assertEquals(400, code(me.token, "/api/User/order_status_check", "order_num" to unpaid))

        // 9000 is the Alipay SDK's success status; the order itself is still paid on the server
        // below.
        PayTask.setNextResult(mapOf("resultStatus" to "9000"))
        val paying = recharge("10")
        get("/stub/pay?order_num=" + order(paying))
        // Each poll advances the main looper by a second so the screen's delayed status checks
        // run.
        waitFor("polled paid") { later(1000); text(paying.window.decorView, R.id.tvTip) == "支付成功" }
        // Only the paid 10 counts: the cancelled order adds nothing.
        assertEquals(10.0, balance(me.token), 0.0)
        val bill = listRows(go(walletScreen(), R.id.rlBill, BillListActivity::class.java))[0]
        assertEquals("充值- 支付宝", text(bill, R.id.tvContent))
    }
}
