/*
 * Checks the wallet and its bill screens against the stub server. Money is put in and moved
 * through REST calls before any screen opens, so the balance, badge and bill rows follow from
 * those calls. The load-more test builds just more than one page of bills and of incoming
 * transfers, then checks that a failed page is fetched again.
 */
package com.prirevio.person

import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.chat.OrderDetailActivity
import com.prirevio.chat.person.BillListActivity
import com.prirevio.chat.person.OtherBillActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class WalletBillsTest : PersonBase() {
    @Test
    fun walletShowsBalanceBadgeAndBillsWithTheirDetails() {
        val me = signIn("15502200001")
        wallet(me.token, me.mobile, 50)
        post("/api/User/user_withdrawal", "token" to me.token, "amount" to 10, "account" to "pay@example.com", "realname" to "张三")
        val other = register("15502200002")
        wallet(other["token"].asString, "15502200002", 5)
        // This transfer waits to be taken, so it is not in the balance. It is the one item the
        // badge counts.
        post("/api/User/transfer", "token" to other["token"].asString, "receiver_id" to me.id, "money" to 5, "mode" to 0)

        val wallet = walletScreen()
        waitFor("badge") { text(wallet.window.decorView, R.id.red) == "1" }
        // 50 paid in less the 10 withdrawn gives 40.00.
        assertEquals("40.00", text(wallet.window.decorView, R.id.tvBalance))
        val bills = go(wallet, R.id.rlBill, BillListActivity::class.java)
        // Bills are newest first, so the withdrawal comes before the recharge; the untaken
        // transfer is not a bill.
        val (withdrawal, recharge) = listRows(bills, 2)
        assertEquals("提现- 支付宝" to "-10.00", text(withdrawal, R.id.tvContent) to text(withdrawal, R.id.tvMoney))
        assertEquals("充值- 支付宝" to "+50.00", text(recharge, R.id.tvContent) to text(recharge, R.id.tvMoney))

        recharge.performClick()
        val paid = next(bills, OrderDetailActivity::class.java).window.decorView
        waitFor("recharge detail") { text(paid, R.id.c1) == "充值成功" }
        assertEquals("充值-支付宝", text(paid, R.id.tvContent))
        Thread.sleep(1100) // the list opens one screen a second
        withdrawal.performClick()
        val out = next(bills, OrderDetailActivity::class.java).window.decorView
        waitFor("withdrawal detail") { text(out, R.id.c1) == "提现申请中" }
        // the debit shown is fee plus what arrives: the whole 10
        assertEquals("-10.0" to "9.9", text(out, R.id.tvMoney) to text(out, R.id.c7))
    }

    /** A load-more that fails, of the bills and of the transfers to take, is asked for again by the next one. */
    @Test
    fun aFailedLoadMoreIsAskedForAgain() {
        val me = signIn("15502200003")
        wallet(me.token, me.mobile, 20)
        val other = register("15502200004")
        wallet(other["token"].asString, "15502200004", 20)
        // For me this makes 1 recharge plus 11 sent transfers, 12 bills: a page of 10, then 12.
        // The 11 incoming transfers wait to be taken: 10, then 11.
        repeat(11) {
            post("/api/User/transfer", "token" to me.token, "receiver_id" to other["id"].asInt, "money" to 1, "mode" to 0)
            post("/api/User/transfer", "token" to other["token"].asString, "receiver_id" to me.id, "money" to 1, "mode" to 0)
        }
        val bills = go(walletScreen(), R.id.rlBill, BillListActivity::class.java)
        listRows(bills, 10)
        loadMoreAfterAFailedOne(bills.findViewById(R.id.refresh))
        ticking("the second page of bills") { bills.findViewById<RecyclerView>(R.id.rv).adapter?.itemCount == 12 }
        val transfers = go(bills, R.id.tvNext, OtherBillActivity::class.java)
        listRows(transfers, 10)
        loadMoreAfterAFailedOne(transfers.findViewById(R.id.refresh))
        ticking("the second page of transfers") { transfers.findViewById<RecyclerView>(R.id.rv).adapter?.itemCount == 11 }
    }
}
