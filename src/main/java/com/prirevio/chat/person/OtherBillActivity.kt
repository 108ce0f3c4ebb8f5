/*
 * Shows a paged list of transfers waiting to be collected, fetched from the server with
 * HttpRetro's transList call. Pull-to-refresh resets the page counter to 1, and load-more advances
 * it. Both then call doBusiness, which requests the current page. On failure, doBusiness steps the
 * counter back. On success, it replaces the adapter's list on page 1 or extends it on later pages,
 * then hands the list to showNone, which refreshes the adapter.
 */
package com.prirevio.chat.person

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro

class OtherBillActivity : BaseActivity() {
    /**
     * One-based page number shared by both listeners and doBusiness; it is changed before the
     * request is sent.
     */
    private var page = 1
    private var adapter: OtherBillAdapter? = null
    override fun bindLayout(): Int = R.layout.activity_bill_list
    override fun initData(bundle: Bundle?) {
        // The same adapter instance is bound to the RecyclerView in initView and filled in
        // doBusiness, so its list is what the screen shows.
        adapter = OtherBillAdapter(mContext!!)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tvNext).visibility = View.GONE
        findViewById<TextView>(R.id.tvTitle).text = "待领取列表"

        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            page = 1
            doBusiness()
            // The spinner is finished after a fixed 200 ms delay, not when the response arrives.
            it.finishRefresh(200)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            // Load-more asks the server for the next page number; the response is then appended
            // to the list.
            page++
            doBusiness()
            it.finishLoadMore(200)
        }
    }

    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.transList(page.toString()), error = {
            if (page > 1) page--
            MyApplication.toast(it)
        }) {
            // The first page clears the list first; later pages are appended to the rows already
            // shown.
            if (page == 1) adapter?.list?.clear()
            it.data?.data?.let { it1 -> adapter?.list?.addAll(it1) }
            // The merged list and the none_bill layout go to showNone; the adapter is notified
            // only inside its callback.
            showNone(mContext!!, adapter?.list, R.layout.none_bill) {
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
