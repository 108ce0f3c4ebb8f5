/*
 * Shows the user's orders as a paged list with pull-to-refresh and load-more. Both swipe listeners
 * and getData share the page counter. A listener changes the page first. getData then requests
 * that page, replaces or appends rows on success, and steps the page back on failure. The adapter
 * is created on the first successful response, which normally comes from doBusiness's initial
 * call.
 */
package com.prirevio.chat.shop

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import kotlinx.android.synthetic.main.activity_my_order_list.*

class MyOrderListActivity : BaseActivity() {
    // 1-based page sent to the orders request; refresh resets it to 1 and load-more increments it.
    private var page = 1
    private var adapter: MyOrderListAdapter? = null

    override fun bindLayout(): Int = R.layout.activity_my_order_list

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener { finish() }
        rv.layoutManager = LinearLayoutManager(mContext!!, LinearLayoutManager.VERTICAL, false)
        // Still null here until the first response builds the adapter.
        rv.adapter = adapter
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                getData()
                // Ends the animation after 200 ms, without waiting for the request to return.
                refreshLayout.finishLoadMore(200)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getData()
                refreshLayout.finishRefresh(200)
            }
        })
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun doBusiness() {
        getData()
    }

    fun getData() {
        HttpRetro.req(HttpRetro.api.orders(page.toString()), error = {
            if (page > 1) page--
            MyApplication.toast(it)
        }) {
            if (adapter == null) {
                adapter = MyOrderListAdapter(it.data?.data)
                rv.adapter = adapter
            } else {
                // Page 1 replaces the rows, and later pages append to them.
                if (page == 1) {
                    adapter?.list?.clear()
                }
                it.data?.let { it2 ->
                    it2.data?.let { it3 ->
                        adapter?.list?.addAll(it3)
                    }
                }
            }
            showNone(mContext!!, adapter?.list, R.layout.none_bill) {
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
