/*
 * Lets the user pick group members and create a room from them. The main list shows members loaded
 * from the server, filtered by the search box, and tapping one toggles its friend_id in the
 * adapter's chooseList; the horizontal strip shows the current picks and removes one when tapped.
 * chooseList starts with the current user's id, and on "next" the whole list is sent with the
 * group's gid, then returned to the caller as JSON.
 */
package com.prirevio.chat.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.GroupMember
import kotlinx.android.synthetic.main.activity_group_add.*
import kotlinx.android.synthetic.main.item_single_image.view.*

class RoomMemberActivity: BaseActivity() {

    private lateinit var adapter: RoomAddAdapter

    override fun bindLayout(): Int = R.layout.activity_group_add
    private var key = ""

    override fun initData(bundle: Bundle?) {
        val userId = MyApplication.self?.chat_id?.toInt()?:0
        // initView reads the lateinit adapter and adapter2, so both must be assigned here first.
        // chooseList is seeded with the current user's id, which is 0 when chat_id is missing.
        adapter = RoomAddAdapter(mContext!! as FragmentActivity, arrayListOf(userId)){
            if(adapter.chooseList.contains(it.friend_id)){
                adapter.chooseList.remove(it.friend_id)
            }else{
                adapter.chooseList.add(it.friend_id)
            }
            // "next" is enabled as long as chooseList has any entry.
            tvNext.isEnabled = adapter.chooseList.isNotEmpty()
            tvNext.setTextColor(Color.parseColor(if(tvNext.isEnabled) "#FFCD00" else "#B1B1B1"))
            rvSelected.adapter?.notifyDataSetChanged()
            rvSelected.scrollToPosition(adapter.itemCount - 1)
        }
        adapter2 = object : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_single_image, null, false)){

                }
            }

            // The choose list always holds the current user, who is not shown here
            override fun getItemCount(): Int {
                return adapter.chooseList.size - 1
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The current user's id is filtered out, so position 0 is the first member the
                // user picked.
                val list = adapter.chooseList.filter {
                    it != userId
                }
                val item = adapter.list.find {
                    it.friend_id == list[position]
                }
                GlideLoader.loadRound(mContext!! as Activity, item?.avatar, holder.itemView.ivImg)
                holder.itemView.setOnClickListener {
                    val current = adapter.chooseList.filter {
                        it != userId
                    }
                    // The current index is taken from adapterPosition, not the bound position, so
                    // the right id is removed after earlier items have shifted. The main adapter
                    // is refreshed too so its selection marks match.
                    adapter.chooseList.remove(current[holder.adapterPosition])
                    adapter.notifyDataSetChanged()
                    notifyItemRemoved(holder.adapterPosition)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        tvTitle.text = "选择成员"
        tvBack.setOnClickListener {
            onBackPressed()
        }
        tvNext.setOnClickListener {
            createRoom()
        }
        rv.layoutManager = LinearLayoutManager(mContext!!, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
        rvSelected.layoutManager = LinearLayoutManager(mContext!!, LinearLayoutManager.HORIZONTAL, false)
        rvSelected.adapter = adapter2
        refresh.setOnRefreshListener(OnRefreshListener {
            doBusiness()
            // The spinner is closed 200 ms after the request starts, whether or not the response
            // has arrived.
            it.finishRefresh(200)
        })
        refresh.setEnableLoadMore(false)
        etChat.setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                doBusiness()
            }
            // Returning false leaves the editor action unconsumed.
            false
        }
    }

    private fun createRoom(){
        val userId = MyApplication.self?.chat_id?.toInt()?:0
        // This holds when the only id is the current user, e.g. [7] with userId 7, so a room is
        // never requested with no one else in it.
        if(adapter.chooseList.all { it == userId }) {
            Toast.makeText(mContext!!, "请先选择群成员", Toast.LENGTH_SHORT).show()
            return
        }
        // The gid comes from the locally stored group whose id is the agent string read as an Int.
        val model = CommonSQL.getInstance(mContext!!).loadGroup(getAgentStr()!!.toInt())!!
        val gid = model.gid
        HttpRetro.req(
            HttpRetro.api.createRoom(mapOf(
                "gid" to gid,
                "member_arr" to adapter.chooseList
            )),
            null, tvNext, null){
                // The caller gets every chosen id, the current user included, e.g. [7,12,15].
                val intent = Intent().putExtra("member", Gson().toJson(adapter.chooseList))
                setResult(RESULT_OK, intent)
                finish()
        }
    }

    override fun doBusiness() {
        // The key is stored in a field because the response callback filters and pins against it.
        key = etChat.text.trim().toString()
        HttpRetro.req(
            HttpRetro.api.groupMember(getAgentStr() ?: "", "1")
        ) {
            // The list is cleared before refilling, so an empty or null response leaves it empty.
            adapter.list.clear()
            it.data?.filter {
                key.isEmpty() || it.nickname.contains(key) || it.alias.contains(key)
            }?.apply {
                adapter.list.addAll(this)
            }
            showNone(mContext!!, adapter.list, R.layout.none_contact){
                if(adapter.list.size > 1) {
                    adapter.list.sortBy {
                        it.firstIndex
                    }
                }
                // Without a search key, collected members are pinned to the top
                if(key.trim().isEmpty()) {
                    // Inserting each collected member at index 0 reverses their order: collected A
                    // then B ends as B, A on top. These copies have is_me = -1, and the same
                    // member still appears at its sorted place below.
                    it.data?.forEach {
                        if (it.is_collect == 1) {
                            adapter.list.add(0, GroupMember().apply {
                                is_me = -1
                                avatar = it.avatar
                                nickname = it.nickname
                                alias = it.alias
                                friend_id = it.friend_id
                            })
                        }
                    }
                }
                adapter.notifyDataSetChanged()
                // The strip is refreshed as well, because it looks up avatars in the list that was
                // just replaced.
                adapter2.notifyDataSetChanged()
            }
        }
    }

    private lateinit var adapter2: RecyclerView.Adapter<RecyclerView.ViewHolder>
}
