/*
 * Buys from the shop with a funded wallet. The goods pager is given a size so its buy button
 * exists. Paying first with a wrong six-digit password is refused, then the right one finishes the
 * order, and the server balance shows the money was taken.
 */
package com.prirevio.person

import android.view.View
import android.widget.EditText
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prirevio.chat.R
import com.prirevio.chat.shop.OrderConfirmActivity
import com.prirevio.chat.shop.ShopActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class PayDialogTest : PersonBase() {
    /** 立即支付 -> the six-box sheet -> the password typed into it. */
    private fun pay(order: OrderConfirmActivity, password: String) {
        order.findViewById<View>(R.id.rtv_pay).performClick()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<EditText>(R.id.et_input)!!.setText(password)
    }

    @Test
    fun aPurchaseIsPaidWithThePayPasswordAndAWrongOneRefused() {
        val me = signIn("15442600001")
        // Funds the wallet with a balance of 100 before the shop opens.
        wallet(me.token, me.mobile, 100)
        val shop = go(meTab(), R.id.ll_shop, ShopActivity::class.java)
        val pages = shop.findViewById<ViewPager2>(R.id.vpShopDetail)
        waitFor("goods") { pages.adapter != null }
        // ViewPager2 creates page views only after measure and layout. A 1000x1800 size gives
        // rtvBuy a page to live on.
        pages.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        pages.layout(0, 0, 1000, 1800)
        val order = go(shop, R.id.rtvBuy, OrderConfirmActivity::class.java)
        mapOf(R.id.et_user to "张三", R.id.et_phone to me.mobile, R.id.et_addr to "一号路").forEach { (id, v) -> order.findViewById<EditText>(id).setText(v) }
        // The wrong password 000000 is refused with a toast, and the sheet is opened again for the
        // next try.
        pay(order, "000000")
        waitFor("refused") { lastToast() == "支付密码错误" }
        pay(order, "123456")
        waitFor("paid") { order.isFinishing }
        // 100 minus the order's cost leaves 41.0, so the purchase took 59 from the wallet.
        assertEquals(41.0, balance(me.token), 0.0)
    }
}
