/*
 * Tests buying from the shop and the order list against the stub server. A buyer is prepared
 * through REST with a pay password and wallet money, then the shop is reached from the main
 * screen's fourth tab. One test goes through the confirm screen: quantity, address, region picker
 * and pay password. The other places eleven orders directly and checks that a failed load-more of
 * the order list is asked for again. labelled, a depth-first search for a view by its exact text,
 * is shared with other test files.
 */
package com.prirevio.shop

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.shop.MyOrderListActivity
import com.prirevio.chat.shop.OrderConfirmActivity
import com.prirevio.chat.shop.ShopActivity
import com.prirevio.contact.rows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The view under root that shows text. */
fun labelled(root: View, text: String): View? = when {
    // Text must match exactly; views are searched depth-first in child order, and the first match
    // wins.
    root is TextView && root.text == text -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { labelled(root.getChildAt(it), text) }
    else -> null
}

class ShopTest : AppTest() {
    /** [mobile]'s user, signed in with the pay password 123456 and [amount] in the wallet: its token. */
    private fun buyer(mobile: String, amount: String): String {
        signIn(mobile)
        // register on the signed-in mobile logs in again and returns the token the REST calls
        // need.
        val token = register(mobile)["token"].asString
        post("/api/User/set_pay_password", "token" to token, "pay_password" to "123456")
        get("/stub/pay?order_num=" + post("/api/User/user_recharge", "token" to token, "amount" to amount, "mode" to 1)["data"].asJsonObject["order_num"].asString)
        return token
    }

    /** The shop, opened from the fourth tab of the main screen. */
    private fun shop(): ShopActivity {
        val main = start(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tab4).performClick()
        main.findViewById<View>(R.id.ll_shop).performClick()
        return next(main, ShopActivity::class.java)
    }

    /** A product bought with the pay password (a wrong one refused) in a chosen number, the address from the region picker; it shows in the orders. */
    @Test
    fun productBoughtWithPayPasswordShowsInOrders() {
        buyer("15540000011", "200")
        val shop = shop()
        // ViewPager2 holds its pages in an inner RecyclerView, its first child, so rows lays that
        // out.
        val pages = shop.findViewById<ViewPager2>(R.id.vpShopDetail).getChildAt(0) as RecyclerView
        waitFor("goods") { rows(pages).isNotEmpty() }
        rows(pages)[0].findViewById<View>(R.id.rtvBuy).performClick()
        val order = next(shop, OrderConfirmActivity::class.java)
        // The quantity starts at 1, so lowering it is refused with a toast; one raise makes it 2,
        // and 118.00 is two at 59.00 each.
        order.findViewById<View>(R.id.iv_number_sub).performClick()
        assertEquals("数量过小", ShadowToast.getTextOfLatestToast())
        order.findViewById<View>(R.id.iv_number_add).performClick()
        assertEquals("¥118.00", order.findViewById<TextView>(R.id.tvTotalPrice).text)
        order.findViewById<EditText>(R.id.et_addr).setText("一号院")
        order.findViewById<EditText>(R.id.et_user).setText("张三")
        order.findViewById<EditText>(R.id.et_phone).setText("15540000011")
        // The click is repeated each round until a dialog shows, since the picker may not open on
        // the first click.
        waitFor("region picker") { order.findViewById<View>(R.id.llSelectAddress).performClick(); ShadowDialog.getLatestDialog()?.isShowing == true }
        // Confirming the picker without scrolling keeps its first entries, giving the expected
        // region.
        labelled(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!.performClick()
        assertEquals("北京市北京市东城区", order.findViewById<TextView>(R.id.tvShopAddress).text)
        assertTrue(order.findViewById<View>(R.id.rtv_pay).isEnabled)
        for (password in listOf("111111", "123456")) {
            // The toast record is cleared each round, so a toast left from the wrong password
            // cannot satisfy the wait for the right one.
            ShadowToast.reset()
            order.findViewById<View>(R.id.rtv_pay).performClick()
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_input).setText(password)
            waitFor("answer to $password") { ShadowToast.getTextOfLatestToast() == "支付密码错误" || order.isFinishing }
            // Only the right password finishes the confirm screen; the wrong one leaves it open
            // with the error toast.
            assertEquals(password == "123456", order.isFinishing)
        }
        Thread.sleep(1000) // a screen starts no second screen within a second
        shop.findViewById<View>(R.id.ivOrderList).performClick()
        val orders = next(shop, MyOrderListActivity::class.java).findViewById<RecyclerView>(R.id.rv)
        waitFor("order") { rows(orders).size == 1 }
        assertEquals("便携迷你除湿器 合计 ¥118.00", rows(orders)[0].let {
            "${it.findViewById<TextView>(R.id.tv_shop_name).text} ${it.findViewById<TextView>(R.id.tv_all_price).text}"
        })
    }

    /** A load-more of the orders that fails is asked for again by the next one. */
    @Test
    fun aFailedLoadMoreOfOrdersIsAskedForAgain() {
        val token = buyer("15540000012", "1000")
        // The first product's id; eleven orders bought directly make a first page of 10 and an
        // eleventh left for the load-more.
        val goods = post("/api/shop/goods_list", "token" to token)["data"].asJsonArray[0].asJsonObject["id"].asInt
        repeat(11) { post("/api/shop/buy", "token" to token, "goods_id" to goods, "num" to 1, "pay_pass" to "123456", "name" to "张三", "phone" to "15540000012", "address" to "一号院") }
        val shop = shop()
        shop.findViewById<View>(R.id.ivOrderList).performClick()
        val orders = next(shop, MyOrderListActivity::class.java)
        val rv = orders.findViewById<RecyclerView>(R.id.rv)
        waitFor("the first page") { rv.adapter?.itemCount == 10 }
        loadMoreAfterAFailedOne(orders.findViewById(R.id.refresh))
        ticking("the second page") { rv.adapter?.itemCount == 11 }
    }
}
