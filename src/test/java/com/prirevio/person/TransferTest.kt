/*
 * Two friends share one chat. The sender, holding 100, transfers 30, first with a wrong and then
 * with the right pay password. The friend, signed in on the same device, opens the transfer and
 * receives it. A second transfer of 20, sent by REST, is then refunded from the friend's waiting
 * list. State is checked in the inbox messages (state 1 sent, 2 received), in both balances, and
 * in the local message table both users share.
 */
package com.prirevio.person

import android.view.View
import android.widget.EditText
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prirevio.chat.R
import com.prirevio.chat.chat.TransferDetailActivity
import com.prirevio.chat.chat.TransformActivity
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.person.*
import com.prirevio.chat.wxapi.PassWordLayout
import com.prirevio.core.MyApplication
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TransferTest : PersonBase() {
    private fun sheet() = ShadowDialog.getLatestDialog() as BottomSheetDialog

    /**
     * Parses each inbox message's content as JSON and keeps the ones tagged transfer; their order
     * and state fields are read below.
     */
    private fun transfers(userId: Int) = inbox(userId)["messages"].asJsonArray.map { JSONObject(it.asJsonObject["content"].asString) }
        .filter { it.optString("tag") == "transfer" }

    /** Me tab -> wallet -> bills -> waiting list -> the first transfer's detail. */
    private fun waiting(): TransferDetailActivity {
        val others = go(go(walletScreen(), R.id.rlBill, BillListActivity::class.java), R.id.tvNext, OtherBillActivity::class.java)
        listRows(others)[0].performClick()
        // The wait on btnPhone's visibility is how these tests tell that the detail has loaded.
        return next(others, TransferDetailActivity::class.java).also { d -> waitFor("detail") { d.findViewById<View>(R.id.btnPhone).visibility == View.VISIBLE } }
    }

    @Test
    fun transferInAChatIsReceivedAndASecondRefunded() {
        friends("15492100001", "15492100002")
        val b = friend["id"].asInt
        wallet(me.token, me.mobile, 100)
        wallet(friend["token"].asString, friend["mobile"].asString)
        val chat = openChat()
        waitFor("profile") { MyApplication.self?.balance == 100.0 }
        chat.findViewById<View>(R.id.f_transfer).performClick()
        val toTransform = started(chat)
        // started consumed the intent, so the transfer form is built from it here, and the same
        // intent is kept to route the form's result back to the chat.
        val form = Robolectric.buildActivity(TransformActivity::class.java, toTransform).setup().get()
        form.findViewById<EditText>(R.id.etMoney).setText("30")
        form.findViewById<View>(R.id.btnRecharge).performClick()
        sheet().findViewById<View>(R.id.tvUse)!!.performClick()
        val pwd = sheet().findViewById<PassWordLayout>(R.id.pwd)!!
        pwd.add("000000")
        // The wait needs both the toast and the pad enabled again, so the right password is typed
        // only once the pad takes input.
        waitFor("wrong password refused") { lastToast() == "支付密码错误" && pwd.isEnabled }
        pwd.add("123456")
        waitFor("transferred") { form.isFinishing }
        // Robolectric does not return a finished screen's result to its caller, so the form's code
        // and intent are handed to the chat here.
        shadowOf(chat).receiveResult(toTransform, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        waitFor("transfer message") { later(); transfers(b).isNotEmpty() }
        val order = transfers(b)[0].getString("order")
        // Stored records with the order: the sender's takes it once the server's answer is back, after the server holds the message.
        val withOrder = { CommonSQL.getInstance(chat).session.messageModelDao.loadAll().count { it.orderNum == order } }
        waitFor("the order kept") { withOrder() > 0 }
        assertEquals(1, transfers(b)[0].getInt("state"))
        // 100 - 30 = 70 on the sender's side while the transfer waits.
        assertEquals(70.0, balance(me.token), 0.0)

        // switchToFriend makes me the friend, as the balance of 30 below shows, so a keeps the
        // sender.
        val a = me
        switchToFriend(friend["mobile"].asString)
        start(MainActivity::class.java) // the friend's device takes the message in before the chat opens
        // Both users' records share this device's table, so 2 means the friend's copy has arrived
        // beside the sender's.
        waitFor("delivered") { withOrder() == 2 }
        val theirs = friendOpensChat(friend["mobile"].asString)
        val row = row(theirs, MessageType.Transfer).second
        row.findViewById<View>(R.id.rl_content).performClick()
        val detail = next(theirs, TransferDetailActivity::class.java)
        waitFor("detail") { detail.findViewById<View>(R.id.btnPhone).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.btnPhone).performClick()
        waitFor("received, the sender told") { transfers(a.id).any { it.getString("order") == order && it.getInt("state") == 2 } }
        assertEquals(30.0, balance(me.token), 0.0)
        val bill = listRows(go(walletScreen(), R.id.rlBill, BillListActivity::class.java))[0]
        assertEquals("+30.00" to "已收款", text(bill, R.id.tvMoney) to text(bill, R.id.tvStatus))

        post("/api/User/transfer", "token" to a.token, "receiver_id" to me.id, "money" to 20, "mode" to 0)
        waiting().findViewById<View>(R.id.tvReturn).performClick()
        // The second transfer took the sender from 70 to 50; the refund brings it back to 70.
        waitFor("refunded") { balance(a.token) == 70.0 }
    }
}
