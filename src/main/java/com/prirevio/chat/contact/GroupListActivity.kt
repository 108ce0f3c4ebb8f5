/*
 * Shows the user's group chats in a vertical list, loading them from the server each time the
 * screen resumes, on pull-to-refresh, and when the search key is pressed in the search box. Each
 * load sends the trimmed search text with the request. The callback updates the count label,
 * replaces the adapter's rows and hands the rows to showNone. The adapter is created on the first
 * response and reused after that. Results with no keyword are also written to the local database.
 */
package com.prirevio.chat.contact

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL

class GroupListActivity : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_group_list
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {

        setStatusBarColor()

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        // The refresh indicator closes after a fixed 200 ms delay, not when the asynchronous
        // response arrives.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { refresh ->
            getData()
            refresh.finishRefresh(200)
        }

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(mContext!!, LinearLayoutManager.VERTICAL,false)

        // Only pull-down refresh is used, because each load replaces the whole list.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)

        findViewById<EditText>(R.id.etChat).setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                getData()
            }
            // Returning false leaves the editor action to default handling, and any action other
            // than search is ignored.
            false
        }

    }

    override fun doBusiness() {

    }

    var listAdapter: GroupListAdapter? = null
    /**
     * The screen loads nothing when it is created, so this call does the first fetch and then
     * repeats it whenever the screen comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    private fun getData() {
        val etChat = findViewById<EditText>(R.id.etChat)
        // The keyword is read when the request is made, and an empty keyword counts as the full
        // list when deciding whether to cache.
        val keyword = etChat.text.toString().trim()
        HttpRetro.req(HttpRetro.api.groupList(keyword, "1", "")) { model ->
            val list = model.data
            if (list.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_count).visibility = View.GONE
            } else {
                // With 5 groups, for example, the label reads "5个群聊". A null or empty result hides
                // the label.
                findViewById<TextView>(R.id.tv_count).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_count).text = "${list.size}个群聊"
            }

            // adapter
            if (listAdapter == null) {
                listAdapter = GroupListAdapter(mContext!!)
                findViewById<RecyclerView>(R.id.rv).adapter = listAdapter
            }
            // The rows are cleared first, so a null or empty response empties the list instead of
            // leaving stale rows.
            listAdapter!!.list.clear()
            if (!list.isNullOrEmpty()) {
                listAdapter!!.list.addAll(list)
            }
            // showNone receives the current rows and the none_group layout, and the adapter
            // refresh runs in its callback.
            showNone(listAdapter!!.list, R.layout.none_group) {
                listAdapter!!.notifyDataSetChanged()
            }

            // only cache the full (unfiltered) group list locally
            if (keyword.isEmpty() && !list.isNullOrEmpty()) {
                // Rows are inserted on every load with no keyword, so insertGroup decides how a
                // group already stored is handled.
                list.forEach {
                    CommonSQL.getInstance(mContext!!).insertGroup(it)
                }
            }
            null
        }
    }

}
