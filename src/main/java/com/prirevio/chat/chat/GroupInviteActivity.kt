/*
 * Lists the members of one group who hold invite permission and lets the user revoke that
 * permission or move on to grant it to more members. doBusiness fetches the members from the
 * server, stores each in the local database, then keeps only those whose friend_id appears in the
 * locally stored group's has_able_invite list, sorted and narrowed by the search box. A confirmed
 * removal calls the server, then drops the row from the adapter's own list without fetching again.
 */
package com.prirevio.chat.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.DataUtils

class GroupInviteActivity : BaseActivity() {
    override fun bindLayout(): Int = R.layout.activity_group_invite_del
    override fun initData(extras: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        // Only the layout manager is set here; the adapter is replaced each time doBusiness runs.
        findViewById<RecyclerView>(R.id.rv_chat).layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // The current invite holders are read from the local database; if no group is stored
            // for agentStr, the !! throws.
            startActivity(Intent(mContext, GroupInviteAddActivity::class.java)
                .putExtra("activity_intent_single_data",agentStr)
                .putExtra("existList",ArrayList(CommonSQL.getInstance(mContext!!).loadGroup(agentStr!!.toInt())!!.has_able_invite)))
        }
        // Only the search action reloads the list, but the keyboard is hidden after any editor
        // action, and returning false leaves default handling in place.
        findViewById<EditText>(R.id.etChat).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doBusiness()
            }
            (mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                findViewById<EditText>(R.id.etChat).windowToken, InputMethodManager.HIDE_NOT_ALWAYS
            )
            return@setOnEditorActionListener false
        }
    }

    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.groupMember(agentStr ?: "", "1")) {
            it.data?.forEach {
                // With a null agentStr, members are stored under group id 0.
                CommonSQL.getInstance(mContext!!).insertMember(agentStr?.toInt() ?: 0, it)
            }
            val group_delete = CommonSQL.getInstance(mContext!!).loadGroup(agentStr!!.toInt())
            val group_delete1 = group_delete!!.has_able_invite
            var member_delete= it.data?.filter {
                group_delete1.contains(it.friend_id)
            }?.sortedBy {
                // Sorts by the code of the first character of DataUtils.firstChat, so 'A' (65)
                // comes before 'B' (66); an empty result throws here.
                DataUtils.firstChat(it.newName)!!.toCharArray()[0].code
            }?.filter {
                // A blank search keeps every member, since contains("") is always true.
                it.newName.contains(findViewById<EditText>(R.id.etChat).text.toString().trim())
            }?.toMutableList()
            findViewById<RecyclerView>(R.id.rv_chat).adapter = GroupDelAdapter(mContext!!,member_delete,{ notePosition: Int ->
                CustomDialog.showTipTwoDialog(mContext!!, "是否确认移除", "移除后该用户将失去群聊邀请权限") { dialog, v ->
                    dialog.dismiss()
                    if (v.id == R.id.tv_dialog_pos) {
                        HttpRetro.req(HttpRetro.api.groupBack(mapOf("chat_group_id" to agentStr,"user_id"  to listOf(member_delete!![notePosition].friend_id)))) {
                            val data = (findViewById<RecyclerView>(R.id.rv_chat).adapter  as GroupDelAdapter).data
                            // The row is removed by position instead of reloading, so this
                            // position must still match the adapter's list.
                            data?.removeAt(notePosition)
                            findViewById<RecyclerView>(R.id.rv_chat).adapter?.notifyDataSetChanged()
                            ""
                        }
                    }
                }
            })
            null
        }
    }
}
