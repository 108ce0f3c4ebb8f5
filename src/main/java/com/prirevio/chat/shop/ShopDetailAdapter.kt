/*
 * Binds each ShopBean in the base adapter's list to an item_shop_detail row. It stretches the root
 * to fill its parent, clips it to rounded corners, loads the picture and fills the title,
 * description, price and sales count. Its buy button opens OrderConfirmActivity, passing the
 * item's name, pic, id and price as extras.
 */
package com.prirevio.chat.shop

import android.content.Intent
import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.prirevio.chat.R
import com.prirevio.core.base.BaseAdapter
import com.prirevio.core.bean.ShopBean
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.util.DisplayUtils

class ShopDetailAdapter(data: List<ShopBean>?):
    BaseAdapter<ShopBean>(R.layout.item_shop_detail,data){
    override fun onBindView(view: View, position: Int) {
        // These are FrameLayout params set to MATCH_PARENT in both directions, so they fit only if
        // the row's parent is a FrameLayout.
        view.findViewById<RelativeLayout>(R.id.cl_root).layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.findViewById<RelativeLayout>(R.id.cl_root).run {
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(v: View?, outline: Outline?) {
                    // The rectangle reads the root's current width and height on each call, so the
                    // rounded corners follow later resizes. The radius is 8dp in pixels, and the
                    // !! throws if dip2px returns null.
                    outline?.setRoundRect(
                        Rect(
                            0,
                            0,
                            view.findViewById<RelativeLayout>(R.id.cl_root).width,
                            view.findViewById<RelativeLayout>(R.id.cl_root).height
                        ),
                        DisplayUtils.dip2px(8f)!!.toFloat()
                    )
                }
            }
            // Without this the outline only shapes the shadow, and children are not clipped to the
            // rounded corners.
            clipToOutline = true
        }
        val pic = list[position].goods_pic
        val name = list[position].goods_name
        val price = list[position].goods_price
        GlideLoader.loadNormal(view.context,pic,view.findViewById(R.id.ivShopImage))
        view.findViewById<TextView>(R.id.tvShopTitle).text = name
        view.findViewById<TextView>(R.id.tvShopContent).text = list[position].goods_desc
        // Rounds to two decimals, so 12.5 shows as ¥12.50.
        view.findViewById<TextView>(R.id.tvShopPrice).text = String.format("¥%.2f",price)
        view.findViewById<TextView>(R.id.tvSellCount).text = list[position].goods_sales.toString() + "人已购买"

        view.findViewById<Button>(R.id.rtvBuy).setOnClickListener {
            // The id is read from list[position] when tapped, using the position captured when
            // this row was bound.
            view.context.startActivity(Intent(view.context,OrderConfirmActivity::class.java)
                .putExtra("name",name)
                .putExtra("pic",pic)
                .putExtra("id",list[position].id)
                .putExtra("price",price))
        }
    }
}
