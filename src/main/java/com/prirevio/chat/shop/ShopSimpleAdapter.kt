/*
 * Binds each ShopBean's picture as a rounded image in an item_shop_simple row, and highlights the
 * row at selectPos with a border and an indicator.
 */
package com.prirevio.chat.shop

import android.view.View
import android.widget.ImageView

import com.prirevio.chat.R
import com.prirevio.core.base.BaseAdapter
import com.prirevio.core.bean.ShopBean
import com.prirevio.core.glide.GlideLoader

class ShopSimpleAdapter(data: List<ShopBean>?):
    BaseAdapter<ShopBean>(R.layout.item_shop_simple,data){

    /**
     * Index of the highlighted row, starting at the first. Changing it does not rebind any rows.
     */
    var selectPos: Int = 0
    override fun onBindView(view: View, position: Int) {
        GlideLoader.loadRound(view,list[position].goods_pic,view.findViewById(R.id.img))
        // Both branches set the background and the indicator, so a recycled view never keeps
        // another row's highlight.
        if(position==selectPos){
            view.findViewById<ImageView>(R.id.img).setBackgroundResource(R.drawable.shap_hollow_ff5100_8)
            view.findViewById<View>(R.id.ind).visibility = View.VISIBLE
        }else{
            view.findViewById<ImageView>(R.id.img).background = null
            view.findViewById<View>(R.id.ind).visibility = View.GONE
        }
    }


}
