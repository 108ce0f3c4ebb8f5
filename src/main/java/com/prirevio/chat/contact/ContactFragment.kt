/*
 * Shows the contact list tab. Its header rows open the group, phone-contact, new-friend and
 * add-friend screens, and a RecyclerView lists friends. On first view the list is filled from the
 * local database, and nothing is written back. Each time the tab becomes visible it fetches
 * friends from the server, filtered by the search box text, and fetches applications to set the
 * badge. All friend data passes through updateViewByData, which sorts it, puts starred copies on
 * top and, for unfiltered server data, saves each friend locally.
 */
package com.prirevio.chat.contact

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import com.prirevio.core.base.BaseFragment
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.FriendModel

//通讯录页面
class ContactFragment : BaseFragment() {

    /**
     * Created on the first updateViewByData call and reused afterwards, so later calls only
     * replace its list.
     */
    private var adapter: ContactAdapter? = null

    override fun bindView() = R.layout.fragment_contact

    override fun onFirstView() {
        super.onFirstView()

        //我的群
        requireView().findViewById<TextView>(R.id.tvGroup).setOnClickListener {
            startActivity(Intent(mContext, GroupListActivity::class.java))
        }
        //手机联系人
        requireView().findViewById<TextView>(R.id.tvPhone).setOnClickListener {
            startActivity(Intent(mContext, ContactPhoneActivity::class.java))
        }
        //新的朋友
        requireView().findViewById<TextView>(R.id.tvNew).setOnClickListener {
            startActivity(Intent(mContext, ApplyActivity::class.java))
        }
        //添加朋友
        requireView().findViewById<ImageView>(R.id.ivAdd).setOnClickListener {
            startActivity(Intent(mContext, SearchFriendActivity::class.java))
        }

        val rv = requireView().findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            getData()
            // Called right after the request starts, so the spinner stops after 200 ms whether or
            // not the response has arrived.
            it.finishRefresh(200)
        }
        requireView().findViewById<EditText>(R.id.etChat).setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) getData()
            val inputMethodManager =
                    mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etChat).windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS)
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            false
        }

        // The key is empty so the starred group is built, and needSQL is false because this data
        // was just read from the database.
        updateViewByData(CommonSQL.getInstance(mContext!!).findAllFriend(), "", false)
    }

    override fun onResumeView(isVisible: Boolean) {
        super.onResumeView(isVisible)
        if (isVisible) {
            getData();updateContactNum()
        } else {
            // Clearing the search text here makes the next visible fetch request the full friend
            // list.
            requireView().findViewById<EditText>(R.id.etChat).setText("")
        }
    }

    private fun getData() {
        val key = requireView().findViewById<EditText>(R.id.etChat).text.trim().toString()
        HttpRetro.req(HttpRetro.api.friendList(key)) { updateViewByData(it.data, key, true) }
    }

    private fun updateViewByData(data: List<FriendModel>?, key: String, needSQL: Boolean) {
        // The count uses the incoming data, before starred copies are added: 5 friends with 2
        // starred show 5 even though the list has 7 rows.
        requireView().findViewById<TextView>(R.id.tv_count).text = "${data?.size ?: 0}位联系人"
        if (adapter == null) {
            adapter = ContactAdapter(mContext!!)
            requireView().findViewById<RecyclerView>(R.id.rv).adapter = adapter
        }
        adapter?.apply {
            this.list.clear()
            if (!data.isNullOrEmpty()) {
                // Sorted by firstIndex, with ties ordered by the first character of newName.
                this.list.addAll(data.sortedWith(compareBy<FriendModel> { it.firstIndex }.thenBy { it.newName[0] }))

                if (key.trim().isEmpty()) {
                    // The loop runs over a snapshot from toList() because the body inserts into
                    // the same list, and changing a list while iterating over it throws
                    // ConcurrentModificationException.
                    this.list.toList().forEach {
                        //插入 星标 分组
                        if (it.is_collect == 1) {
                            val m = FriendModel()
                            // The copy takes only some fields and gets is_me set to -1. Each copy
                            // is inserted at index 0, so starred A then B in sorted order end up
                            // as B, A at the top.
                            m.is_me = -1
                            m.avatar = it.avatar
                            m.nickname = it.nickname
                            m.alias = it.alias
                            m.friend_id = it.friend_id
                            m.is_friend = it.is_friend
                            m.is_pass = it.is_pass
                            this.list.add(0, m)
                        }

                        // This sits inside the empty-key branch, so filtered search results are
                        // never saved.
                        if (needSQL) {
                            CommonSQL.getInstance(mContext!!).insertFriend(it)
                        }
                    }
                }
            }

            this.notifyDataSetChanged()
        }
    }

    //联系人通知
    private fun updateContactNum() {
        HttpRetro.req(HttpRetro.api.applys("1")) { p ->
            val num = p.data?.data?.count { it.is_pass == 0 } ?: 0
            (mContext as MainActivity).updateContactNum(num)

            if (num == 0) requireView().findViewById<TextView>(R.id.tvNum3).visibility = View.GONE
            else {
                requireView().findViewById<TextView>(R.id.tvNum3).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvNum3).text = "$num"
            }
        }
    }
}
