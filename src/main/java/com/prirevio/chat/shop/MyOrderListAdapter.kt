/*
 * Fills one order row from the OrderBean at the given position with the order number, status
 * label, product image, name, unit price, quantity, courier number and total. It also shows a
 * service entry for one status. Views whose visibility depends on the order are set in both
 * branches. This way a row view bound earlier for another order does not keep its old visibility.
 */
package com.prirevio.chat.shop

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.chat.contact.ServiceDetailActivity
import com.prirevio.core.base.BaseAdapter
import com.prirevio.core.bean.OrderBean
import com.prirevio.core.glide.GlideLoader

class MyOrderListAdapter(data: List<OrderBean>?) : BaseAdapter<OrderBean>(R.layout.item_my_order_list, data) {

    override fun onBindView(view: View, position: Int) {
        val tv_order_sn = view.findViewById<TextView>(R.id.tv_order_sn)
        tv_order_sn.text = "订单号：" + list[position].order
        val status = list[position].status
        val tv_order_status = view.findViewById<TextView>(R.id.tv_order_status)
        // status indexes the three labels directly, so 0 picks the first and 2 the last.
        tv_order_status.text = listOf("已支付", "已发货", "已完成")[status]
        GlideLoader.loadRound(view, list[position].goods_pic, view.findViewById(R.id.iv_shop_image))

        val tv_shop_name = view.findViewById<TextView>(R.id.tv_shop_name)
        tv_shop_name.text = list[position].goods_name
        val tv_shop_price = view.findViewById<TextView>(R.id.tv_shop_price)
        // Two decimals, e.g. a price of 3.5 shows as ¥3.50.
        tv_shop_price.text = "¥%.2f".format(list[position].price)
        val tv_shop_number = view.findViewById<TextView>(R.id.tv_shop_number)
        tv_shop_number.text = "x" + list[position].num
        val package2 = list[position].`package`
        val tv_courier_number = view.findViewById<TextView>(R.id.tv_courier_number)
        // A null or empty courier number hides the line entirely.
        if (package2.isNullOrEmpty()) {
            tv_courier_number.visibility = View.GONE
        } else {
            tv_courier_number.visibility = View.VISIBLE
            val tv_courier_number = view.findViewById<TextView>(R.id.tv_courier_number)
            tv_courier_number.text = "快递单号：$package2"
        }
        val tvAllPrice = view.findViewById<TextView>(R.id.tv_all_price)

        tvAllPrice.text = "合计 ¥%.2f".format(list[position].total)
        val tvService = view.findViewById<TextView>(R.id.tvService)
        // Only status 2, the last label, gets the service entry, which opens ServiceDetailActivity
        // with no extras.
        if (status == 2) {
            tvService.visibility = View.VISIBLE
            tvService.setOnClickListener {
                view.context.startActivity(Intent(view.context, ServiceDetailActivity::class.java))
            }
        } else {
            tvService.visibility = View.GONE
        }
    }
}
