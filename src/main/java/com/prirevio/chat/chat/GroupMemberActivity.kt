/*
 * Lists the members of one group, with the admin in a separate header row and everyone else in a
 * RecyclerView. doBusiness loads the members from the server, fills both parts and caches each
 * member locally under the group id. Pull-to-refresh runs it again. The adapter is created in
 * initData so that initView can attach it, and its list is replaced in place on every load.
 */
package com.prirevio.chat.chat

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.util.ActivityUtils
import kotlinx.android.synthetic.main.activity_group_member.*

class GroupMemberActivity : BaseActivity() {

    var adapter: GroupMemberAdapter? = null

    override fun initData(bundle: Bundle?) {
        // A missing group id falls back to "0" for the adapter.
        adapter = GroupMemberAdapter(mContext!!, agentStr ?: "0")
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener {
            onBackPressed()
        }
        rv.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rv.adapter = adapter

        refresh.setOnRefreshListener {
            doBusiness()
            // The refresh spinner closes after 200 ms, whether or not the request has finished.
            it.finishRefresh(200)
        }
        refresh.setEnableLoadMore(false)
    }

    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.groupMember(agentStr ?: "", "1")) {
            val item = it.data
            if (item != null) {
                // The first member with is_admin 1 fills the header. If there is none, the header
                // keeps whatever it showed before.
                val item = item.firstOrNull { it.is_admin == 1 }
                if (item != null) {
                    GlideLoader.loadRound(mContext!!, item.avatar, ivAvatar)
                    tvNick.text = item.newName
                    llMaster.setOnClickListener {
                        ActivityUtils.goPageByRelation(mContext!!, item, "3", adapter?.name ?: "");
                    }
                }
            }
            // The list is cleared even when data is null, so an empty response shows the
            // none_friend view.
            adapter!!.list.clear()
            if (item != null) {
                // Only members with is_admin 0 are listed.
                adapter!!.list.addAll(item.filter { it.is_admin == 0 });
            }
            showNone(mContext!!, adapter!!.list, R.layout.none_friend) { adapter!!.notifyDataSetChanged() }
            item?.forEach {
                // A null agentStr stores members under group 0. A non-numeric agentStr makes toInt
                // throw.
                CommonSQL.getInstance(mContext!!).insertMember(agentStr?.toInt() ?: 0, it)
            }
            null
        }
    }

    override fun bindLayout(): Int = R.layout.activity_group_member
}
