/*
 * Shows the user's bills as a paged list from HttpRetro.api.bills, with pull-to-refresh and
 * load-more. The adapter is created in initData and attached to the RecyclerView in initView, so
 * initData must run first or the list gets a null adapter. The shared page counter decides which
 * page doBusiness asks for: refresh resets it to 1, load-more raises it, and the callbacks clear,
 * append or roll it back.
 */
package com.prirevio.chat.person

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro

class BillListActivity : BaseActivity() {

    private var adapter: BillAdapter? = null
    private var page = 1

    override fun bindLayout(): Int = R.layout.activity_bill_list

    override fun initData(bundle: Bundle?) {
        adapter = BillAdapter(mContext!! as FragmentActivity)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            startActivity(Intent(mContext, OtherBillActivity::class.java))
        }
        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            adapter = this@BillListActivity.adapter
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request, and not rolled back when a page comes back
                // empty, so later load-mores keep asking for higher pages; a failed request
                // rolls it back.
                page++
                doBusiness()
                // The indicator closes after 200 ms whatever the request's outcome, since this
                // call does not wait for the callbacks below.
                refreshLayout.finishLoadMore(200)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                doBusiness()
                refreshLayout.finishRefresh(200)
            }
        })
    }

    override fun doBusiness() {
        // On failure, page 3 drops back to 2, so the next load-more asks for 3 again; a failed
        // page 1 stays at 1.
        HttpRetro.req(HttpRetro.api.bills(page.toString()), error = {
            if (page > 1) page--
            MyApplication.toast(it)
        }, success = {
            if (page == 1) {
                // Page 1 means a refresh or first load, so old rows are dropped and replaced
                // rather than appended to.
                adapter?.list?.clear()
            }
            if (it.data?.data.isNullOrEmpty()) {
                // An empty page leaves the list untouched; after a refresh it was already cleared,
                // so it stays empty.
                Toast.makeText(mContext!!, "没有更多了", Toast.LENGTH_SHORT).show()
            } else {
                adapter?.list?.addAll(it.data!!.data!!)
            }
            showNone(mContext!!, adapter?.list, R.layout.none_bill) {
                // The adapter refresh is handed to showNone with the list and the none_bill
                // layout, which covers the empty-list case.
                adapter?.notifyDataSetChanged()
            }
        })
    }
}
