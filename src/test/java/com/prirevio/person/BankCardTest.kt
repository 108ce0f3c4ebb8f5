/*
 * Adds a bank card from the wallet's auth prompt and deletes it from the bank list. A second test
 * adds two cards through the API, deletes one, and checks that the row left behind acts on its own
 * card. Each deletion is confirmed in the dialog and then checked against the server's my_bank
 * list.
 */
package com.prirevio.person

import android.view.View
import android.widget.EditText
import com.prirevio.chat.R
import com.prirevio.chat.person.AddBankActivity
import com.prirevio.chat.person.BankListActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class BankCardTest : PersonBase() {
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun aCardAddedFromTheAuthPromptIsListedAndDeleted() {
        val me = signIn("15422500001")
        val main = meTab()
        main.findViewById<View>(R.id.llWallet).performClick()
        // Opening the wallet shows a dialog, and its btnAuth leads to AddBankActivity.
        dialogClick(R.id.btnAuth)
        val add = next(main, AddBankActivity::class.java)
        mapOf(R.id.etName to "张三", R.id.etIdNo to "110101199001011234", R.id.etPhone to me.mobile, R.id.etBank to "6222000011112222")
            .forEach { (id, v) -> add.findViewById<EditText>(id).setText(v) }
        // tvNext is enabled once all four fields are filled.
        assertTrue(add.findViewById<View>(R.id.tvNext).isEnabled)
        add.findViewById<View>(R.id.tvNext).performClick()
        assertEquals("success", state(add))

        val banks = go(walletScreen(), R.id.rlBank, BankListActivity::class.java)
        val card = listRows(banks)[0]
        // The list masks the number down to its first and last four digits, grouped in fours.
        assertEquals("6222 **** **** 2222", text(card, R.id.tvNum))
        card.performClick()
        dialogClick(R.id.tv_dialog_pos)
        waitFor("deleted") { banks.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv).adapter!!.itemCount == 0 }
        assertEquals(0, post("/api/User/my_bank", "token" to me.token)["data"].asJsonArray.size())
    }

    /** With two cards the list shows its add row; after the first is deleted, the other row acts on its own card. */
    @Test
    fun twoCardsShowTheAddRowAndTheRowLeftAfterADeleteIsItsOwn() {
        val me = signIn("15422500002")
        // Both cards are added on the server before the list screen is opened.
        for (card in listOf("6222000011112222", "6222000033334444"))
            post("/api/User/add_bank", "token" to me.token, "real_name" to "张三", "idcard" to "110101199001011234", "bank_card" to card, "mobile" to me.mobile)
        val banks = go(walletScreen(), R.id.rlBank, BankListActivity::class.java)
        val rv = banks.findViewById<RecyclerView>(R.id.rv)
        listRows(banks, 2)[0].performClick()
        dialogClick(R.id.tv_dialog_pos)
        waitFor("one left") { rv.adapter!!.itemCount == 1 }
        // The remaining row is picked by its 4444 ending. Deleting it has to leave no card, which
        // shows the row was tied to that card and not to the one deleted first.
        laid(rv).first { text(it, R.id.tvNum).endsWith("4444") }.performClick()
        dialogClick(R.id.tv_dialog_pos)
        waitFor("none left") { rv.adapter!!.itemCount == 0 }
        assertEquals(0, post("/api/User/my_bank", "token" to me.token)["data"].asJsonArray.size())
        // The add row still opens AddBankActivity once the list is empty.
        go(banks, R.id.flAdd, AddBankActivity::class.java)
    }
}
