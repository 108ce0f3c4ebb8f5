/*
 * Lets the user pick friends from a searchable list and then either create a new group or invite
 * them into an existing one. initData builds two adapters that share one selection,
 * adapter.chooseList: the friend list toggles ids in it, and a horizontal strip shows the chosen
 * avatars. initView attaches both adapters to their lists, so initData must run first or the
 * lateinit fields are unset. doBusiness loads friends for the search text, sorts them and pins
 * favourites on top. doAdd sends chooseList to the server, opens GroupChatActivity and finishes
 * this screen.
 */
package com.prirevio.chat.history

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
import com.prirevio.chat.R
import com.prirevio.chat.chat.GroupChatActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.FriendModel
import kotlinx.android.synthetic.main.activity_group_add.*
import kotlinx.android.synthetic.main.item_single_image.view.*

class AddGroupActivity : BaseActivity() {
    // The friend list adapter. Its chooseList holds the selected friend ids and is the only
    // selection state; both lists and doAdd read it.
    lateinit var adapter : AddGroupAdapter
    lateinit var adapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>
    // Trimmed search text saved by doBusiness; when it is blank, favourite friends are pinned on
    // top.
    var key : String = ""

    override fun initData(bundle: Bundle?) {
        // Null means no members are preset; these ids are given to AddGroupAdapter and hidden from
        // the selected strip.
        val existList: ArrayList<Int>? = bundle?.getIntegerArrayList("existList")
        // The row click toggles that friend's id in chooseList; friend_id!! throws if a row has no
        // id.
        adapter = AddGroupAdapter(mContext!! as FragmentActivity, existList) {
            if (adapter.chooseList.contains(it.friend_id)) {
                adapter.chooseList.remove(it.friend_id!!)
            } else {
                adapter.chooseList.add(it.friend_id!!)
            }

            // Next is enabled only while something is chosen, so turning off the last choice
            // disables it and greys its text.
            tvNext.isEnabled = adapter.chooseList.isNotEmpty()
            tvNext.setTextColor(Color.parseColor(if (tvNext.isEnabled) "#FFCD00" else "#B1B1B1"))

            rvSelected.adapter?.notifyDataSetChanged()
            rvSelected.scrollToPosition(adapter.itemCount - 1)
        }

        // Shows the newly chosen members, leaving out those already in the group
        adapter2 = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_single_image, null, false)) {}
            }

            override fun getItemCount(): Int {
                // The count is the number of chosen ids minus the number of existing members, so 5
                // chosen with 2 existing gives 3 items.
                return adapter.chooseList.size - (existList?.size ?: 0)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The filter is rebuilt on every bind, so a position indexes the chosen ids that
                // are not in existList, in chooseList order.
                val list = adapter.chooseList.filter { !(existList?.contains(it)?:false) }
                // The avatar is found in the loaded list, so it is null when the friend is not in
                // the current search results.
                val avatar = adapter.list.firstOrNull { it.friend_id == list[position] }?.avatar
                GlideLoader.loadRound(mContext!!, avatar, holder.itemView.ivImg)

                holder.itemView.setOnClickListener {
                    // The click reads adapterPosition and the choices at tap time, not at bind
                    // time, so removals made after binding still hit the right id.
                    adapter.chooseList.remove(adapter.chooseList.filter { !(existList?.contains(it)?:false) }[holder.adapterPosition])
                    // The main list is redrawn so the removed friend's row shows as unchosen
                    // again.
                    adapter.notifyDataSetChanged()
                    notifyItemRemoved(holder.adapterPosition)
                }
            }
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_group_add
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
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

        // Pull-to-refresh reruns the search with the current text and ends the animation after 200
        // ms, whether or not the request has finished.
        refresh.setOnRefreshListener {
            doBusiness()
            it.finishRefresh(200)
        }
        refresh.setEnableLoadMore(false)
        // Returning false leaves the editor action unconsumed.
        etChat.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doBusiness()
            }
            false
        }

    }

    // Creates a new group, or invites into the group given by agentStr
    private fun doAdd() {
        // With an empty selection nothing is sent; a toast asks the user to choose members first.
        if (adapter.chooseList.isEmpty()) {
            Toast.makeText(mContext!!, "请先选择群成员", Toast.LENGTH_SHORT).show()
            return
        }

        if (agentStr.isNullOrEmpty()) {
            // The new group gets a fixed default name, and the chosen ids are sent as a list.
            HttpRetro.req(
                HttpRetro.api.createGroup(
                    mapOf(
                        "group_name" to "未命名",
                        "friend_id" to adapter.chooseList
                    )
                ), view = tvNext, success = {
                val builder = StringBuilder()
                // Pinned favourite copies (is_me == -1) are skipped so no name appears twice
                val root = adapter.list.filter { adapter.chooseList.contains(it.friend_id) && it.is_me != -1 }
                root.forEach{
                    builder.append(it.nickname).append(",")
                }

                startActivity(Intent(mContext, GroupChatActivity::class.java).apply {
                    // removeSuffix drops the trailing comma left by the loop; with no matching names
                    // the builder is empty and nothing is dropped.
                    putExtra("tips", arrayOf(builder.toString().removeSuffix(",") + "加入群聊，可以开始群聊啦!"))
                    // it.data!! throws if the response has no data; the new group id is passed on
                    // as a string extra.
                    putExtra("activity_intent_single_data", it.data!!.chat_group_id.toString())
                })
                finish()
                ""
            })
        } else {
            // The invite response carries the tip lines itself; they are forwarded as an array.
            HttpRetro.req(HttpRetro.api.inviteGroup(
                mapOf(
                    "chat_group_id" to agentStr,
                    "friend_id" to adapter.chooseList
                )
            ), view = tvNext, success = {
                startActivity(Intent(mContext, GroupChatActivity::class.java).apply {
                    // If the response has no data, the tips extra is null.
                    putExtra("tips", it.data?.toTypedArray())
                    putExtra("activity_intent_single_data", agentStr)
                })
                finish()
                ""
            })
        }
    }

    override fun doBusiness() {
        // The trimmed text is stored in key, so the blank check below sees exactly what was
        // searched.
        key = etChat.text.trim().toString()
        HttpRetro.req(
            HttpRetro.api.friendList(key),
            success = {
                adapter.list.clear()
                it.data?.run { adapter.list.addAll(this) }
                showNone(mContext!!, adapter.list, R.layout.none_contact) {
                    // Sorting happens before favourites are pinned, so the pinned copies stay
                    // above the sorted list.
                    if (adapter.list.size > 1) {
                        adapter.list.sortBy { it.firstIndex }
                    }

                    // Without a search key, favourite friends are pinned on top as marker copies (is_me = -1)
                    if (key.trim().isEmpty()) {
                        it.data?.let { data ->
                            for (bean in data) {
                                if (bean.is_collect == 1) {
                                    val friendInfoBean = FriendModel()
                                    friendInfoBean.is_me = -1
                                    friendInfoBean.avatar = bean.avatar
                                    friendInfoBean.nickname = bean.nickname
                                    friendInfoBean.alias = bean.alias
                                    friendInfoBean.friend_id = bean.friend_id

                                    // Each copy is inserted at index 0, so favourites appear in
                                    // reverse data order: favourites A then B end up as B, A. The
                                    // original entry stays in the sorted list too, and is_me = -1
                                    // marks the copy.
                                    adapter.list.add(0, friendInfoBean)
                                }
                            }
                        }
                    }

                    adapter.notifyDataSetChanged()
                    // The strip is refreshed too, because it looks up its avatars in adapter.list.
                    adapter2.notifyDataSetChanged()
                }
                null
            }
        )
    }
}
