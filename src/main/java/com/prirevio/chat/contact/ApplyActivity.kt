/*
 * Shows a paged list of friend applications with pull-to-refresh and load-more. The page field and
 * adapter.list are shared state. Refresh and onResume reset page to 1, and load-more increments
 * it. getData fetches that page, clearing the list on page 1 and appending otherwise. The header
 * button opens SearchFriendActivity.
 */
package com.prirevio.chat.contact

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro

class ApplyActivity : BaseActivity() {

    private lateinit var adapter: ApplyAdapter
    /**
     * One-based page number sent with each request.
     */
    var page: Int = 1

    override fun bindLayout(): Int {
        return R.layout.activity_apply
    }

    override fun initData(intent: Bundle?) {
        adapter = ApplyAdapter(mContext!!)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            startActivity(Intent(mContext, SearchFriendActivity::class.java))
        }

        findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Page advances before the request returns; a failed load rolls it back.
                page++
                getData()
                // Stops the load-more indicator after 200 ms without waiting for the response.
                refreshLayout.finishLoadMore(200)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getData()
                refreshLayout.finishRefresh(200)
            }

        })
    }

    override fun doBusiness() {

    }

    override fun onResume() {
        super.onResume()
        // Reloads from the first page on every resume, replacing the list.
        page = 1
        getData()
    }

    private fun getData(){
        // On error the page is never taken below 1, and the message is shown as a toast.
        HttpRetro.req(HttpRetro.api.applys(page.toString()), error = {
            if (page > 1) page--
            MyApplication.toast(it)
        }) {
            // Copied to the adapter on every successful response.
            adapter.systemTime = it.sys_time
            // Page 1 replaces the list, so old rows are cleared even when the response holds no
            // data.
            if (page == 1) {
                adapter.list.clear()
                adapter.notifyDataSetChanged()
            }
            it.data?.data?.let {
                adapter.list.addAll(it)
            }
            // Example: with 20 rows held and 10 returned, the size becomes 30, so the inserted
            // range starts at 20 with a count of 10. On page 1, after the clear, it starts at 0.
            showNone(adapter.list, R.layout.none_friend) {
                // The appended results are notified as inserted at the end of the list.
                adapter.notifyItemRangeInserted(
                    adapter.list.size - (it.data?.data?.size ?: 0),
                    it.data?.data?.size ?: 0
                )
            }
        }
    }


}
