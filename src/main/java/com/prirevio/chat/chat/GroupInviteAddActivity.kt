/*
 * Lets the user pick people to invite into a group chat and sends the picks to the server.
 * doBusiness loads the member list for agentStr, filters it by the search box and fills the
 * vertical list. Tapping a row toggles its friend_id in the adapter's chooseList, and the
 * horizontal strip shows those ids minus the ones passed in existList. initData must run before
 * initView, since initView attaches the adapters that initData creates. tvNext posts chooseList
 * through groupAble and, on success, opens GroupChatActivity and closes this screen.
 */
package com.prirevio.chat.chat

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.history.AddGroupInviteAdapter
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.GroupMember
import kotlinx.android.synthetic.main.activity_group_add_invite.*

class GroupInviteAddActivity : BaseActivity() {

    // Search text as trimmed at the last doBusiness call; only an empty key lets collected members
    // be prepended.
    private var key = ""

    private lateinit var adapter: AddGroupInviteAdapter
    private lateinit var adapter2: RecyclerView.Adapter<RecyclerView.ViewHolder>

    override fun initData(data: Bundle?) {
        // Ids handed in by the caller; may be null, which the strip treats as nothing to exclude.
        val existList = data?.getIntegerArrayList("existList")
        adapter = AddGroupInviteAdapter(mContext!!, existList){
            if (adapter.chooseList.contains(it.friend_id)) {
                adapter.chooseList.remove(it.friend_id)
            } else {
                adapter.chooseList.add(it.friend_id!!)
            }
            // Next is enabled and yellow only while chooseList holds at least one id, grey
            // otherwise.
            tvNext.isEnabled = adapter.chooseList.isNotEmpty()
            tvNext.setTextColor(Color.parseColor(if (tvNext.isEnabled) "#FFCD00" else "#B1B1B1")!!)
            rvSelected.adapter?.notifyDataSetChanged()
            rvSelected.scrollToPosition(adapter.itemCount - 1)
        }
        // Avatars of the newly chosen members, i.e. those not already in the group
        adapter2 = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.item_single_image, null, false)
                ) {}
            }

            override fun getItemCount(): Int {
                // Subtracting existList's size matches the filtered list in onBindViewHolder only
                // while every existList id is also in chooseList, e.g. chooseList [1, 2, 5] with
                // existList [1, 2] gives 1 item.
                return adapter.chooseList.size - (existList?.size ?: 0)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Rebuilt on each bind in chooseList order, so position 0 is the earliest new pick
                // still chosen.
                val data = adapter.chooseList.filter { existList == null || !existList.contains(it) }
                val user = adapter.list.find { i -> i.friend_id == data[position] }
                holder.itemView.let { v ->
                    GlideLoader.loadRound(mContext!!, user?.avatar, v.findViewById(R.id.ivImg))
                    v.setOnClickListener { _ ->
                        // The choices are read at tap time, as the position is, so an earlier
                        // removal does not shift the id that is removed.
                        adapter.chooseList.remove(adapter.chooseList.filter { existList == null || !existList.contains(it) }[holder.adapterPosition])
                        // Redraws the main list so the removed member's row no longer shows as
                        // chosen; adapterPosition still points at the tapped item because the
                        // removal has not been reported yet.
                        adapter.notifyDataSetChanged()
                        notifyItemRemoved(holder.adapterPosition)
                    }
                }
            }
        }
    }

    override fun initView(bundle: Bundle?, contentView: View?) {
        setStatusBarColor()
        tvBack.setOnClickListener {
            onBackPressed()
        }
        tvNext.setOnClickListener {
            doAdd()
        }
        rv.layoutManager = LinearLayoutManager(mContext!!, RecyclerView.VERTICAL, false)
        rv.adapter = adapter
        rvSelected.layoutManager = LinearLayoutManager(mContext!!, RecyclerView.HORIZONTAL, false)
        rvSelected.adapter = adapter2
        // Pull-to-refresh reloads with the current search text and closes the indicator after 200
        // ms whether or not the request has finished.
        refresh.setOnRefreshListener {
            doBusiness()
            it.finishRefresh(200)
        }
        refresh.setEnableLoadMore(false)
        etChat.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                doBusiness()
            }
            // Returning false leaves the editor action to its default handling.
            false
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_group_add_invite
    }

    private fun doAdd() {
        if (adapter.chooseList.isEmpty()) {
            Toast.makeText(mContext!!, "请先选择群成员", Toast.LENGTH_SHORT).show()
            return
        }

        // The group is identified by agentStr and all chosen ids go in one request.
        HttpRetro.req(
            HttpRetro.api.groupAble(
                mapOf(
                    "chat_group_id" to agentStr,
                    "user_id" to adapter.chooseList
                )
            ), view = tvNext, success = {
                startActivity(Intent(mContext, GroupChatActivity::class.java).apply {
                    // The response data is passed on to the chat screen as an array under "tips".
                    putExtra(
                        "tips",
                        it.data?.toTypedArray()
                    )
                    putExtra(
                        "activity_intent_single_data",
                        agentStr
                    )
                })
                finish()
                ""
            }
        )
    }

    override fun doBusiness() {
        key = etChat.text.trim().toString()

        // The name filter re-reads the search box when the response arrives, so it can differ from
        // key if the text changed meanwhile.
        HttpRetro.req(HttpRetro.api.groupMember(agentStr ?: "", "1"), success = {
            adapter.list.clear()
            adapter.list.addAll(it.data?.filter { i ->
                i.newName.contains(etChat.text.toString().trim())
            } ?: listOf())
            showNone(mContext!!, adapter.list, R.layout.none_contact) {
                if (adapter.list.size > 1) {
                    adapter.list.sortBy { a ->
                        a.firstIndex
                    }
                }
                if (key.trim().isEmpty()) {
                    // Each collected member is inserted at index 0 as a copy with is_me -1, so
                    // they lead the list in reverse response order: A then B yields B, A. With an
                    // empty key every member also passes the filter, so these people appear twice.
                    it.data?.forEach { s ->
                        if (s.is_collect == 1) {
                            adapter.list.add(0, GroupMember().apply {
                                is_me = -1
                                avatar = s.avatar
                                nickname = s.nickname
                                alias = s.alias
                                friend_id = s.friend_id
                            })
                        }
                    }
                }
                // Both adapters refresh so the strip looks up avatars in the new list.
                adapter.notifyDataSetChanged()
                adapter2.notifyDataSetChanged()
            }
            null
        })
    }

}
