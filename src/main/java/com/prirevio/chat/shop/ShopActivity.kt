/*
 * Shop screen that keeps a horizontal strip of shop thumbnails in step with a ViewPager2 of shop
 * detail pages. initView sets up the strip's layout manager and the back and order-list buttons.
 * doBusiness requests the shop list through HttpRetro and, in the callback, builds both adapters
 * from the same data, sizes the pager and links the two views. Selecting a page highlights that
 * item in the strip and scrolls to it, and tapping a strip item moves the pager there. Both views
 * therefore index the same list.
 */
package com.prirevio.chat.shop

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.DisplayUtils

class ShopActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_shop
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager. orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rvShopImageTop).layoutManager = layoutManager
        //listener
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivOrderList).setOnClickListener {
            startActivity(Intent(mContext,MyOrderListActivity::class.java))
        }
    }

    override fun initData(bundle: Bundle?) {

    }

    /**
     * Both views have no adapter until this request's callback runs.
     */
    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.shops()) {
            val shopSimpleAdapter = ShopSimpleAdapter(it.data)
            findViewById<RecyclerView>(R.id.rvShopImageTop).adapter = shopSimpleAdapter
            findViewById<ViewPager2>(R.id.vpShopDetail).adapter = ShopDetailAdapter(it.data)
            // Keeps every page alive; an empty or null list falls back to the default limit.
            findViewById<ViewPager2>(R.id.vpShopDetail).offscreenPageLimit =
                it.data?.size?.takeIf { size -> size > 0 } ?: ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
            // Turning off child clipping lets neighbouring pages draw outside the page bounds, and
            // MarginPageTransformer adds a 28 px gap between pages.
            findViewById<ViewPager2>(R.id.vpShopDetail).setClipChildren(false)
            findViewById<ViewPager2>(R.id.vpShopDetail).setPageTransformer(MarginPageTransformer(28))

            //viewpager 大小
            val find = findViewById<ViewPager2>(R.id.vpShopDetail)
            val params = find.layoutParams
            // Width is the screen width minus 36dp, widened to height minus 172dp if that is
            // larger. At density 3 on a 1080 px screen, the width is 972. A height of 1500 px
            // gives 984, so 984 is used. A negative height such as MATCH_PARENT keeps 972.
            var width = DisplayUtils.screenWidth!! - DisplayUtils.dip2px(36f)!!
            if (params.height - DisplayUtils.dip2px(172f)!! > width) width = params.height - DisplayUtils.dip2px(172f)!!
            params.width = width;

            find.layoutParams = params
            find.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // notifyDataSetChanged redraws every item so the highlight moves to the selected
                // position.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    shopSimpleAdapter.selectPos = position
                    shopSimpleAdapter.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.rvShopImageTop).smoothScrollToPosition(position)
                }
            })
            // When the position changes, setCurrentItem also triggers onPageSelected, which
            // repeats the same selection and scroll.
            shopSimpleAdapter.setClick{ _, position ->
                shopSimpleAdapter.selectPos = position
                shopSimpleAdapter.notifyDataSetChanged()
                findViewById<ViewPager2>(R.id.vpShopDetail).setCurrentItem(position, true)
                findViewById<RecyclerView>(R.id.rvShopImageTop).smoothScrollToPosition(position)
            }
        }
    }


}
