package com.prirevio.person

import android.view.View
import android.widget.EditText
import com.prirevio.chat.R
import com.prirevio.chat.person.AddBankActivity
import com.prirevio.chat.person.BankListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class BankCardTest : PersonBase() {
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun aCardAddedFromTheAuthPromptIsListedAndDeleted() {
        val me = signIn("15422500001")
        val main = meTab()
        main.findViewById<View>(R.id.llWallet).performClick()
        dialogClick(R.id.btnAuth)
        val add = next(main, AddBankActivity::class.java)
        mapOf(R.id.etName to "张三", R.id.etIdNo to "110101199001011234", R.id.etBank to "6222000011112222", R.id.etPhone to me.mobile)
            .forEach { (id, v) -> add.findViewById<EditText>(id).setText(v) }
        add.findViewById<View>(R.id.tvNext).performClick()
        assertEquals("success", state(add))

        val banks = go(walletScreen(), R.id.rlBank, BankListActivity::class.java)
        val card = listRows(banks)[0]
        assertEquals("6222 **** **** 2222", text(card, R.id.tvNum))
        card.performClick()
        dialogClick(R.id.tv_dialog_pos)
        waitFor("deleted") { banks.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv).adapter!!.itemCount == 0 }
        assertEquals(0, post("/api/User/my_bank", "token" to me.token)["data"].asJsonArray.size())
    }
}
