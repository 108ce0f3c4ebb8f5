/*
 * Lets the user pick a group member to mention and returns RESULT_OK with the extras atId and
 * atName. These carry either -1 with the all-members label or the chosen member's chat_id and
 * nickname. doBusiness fetches the members for agentStr and caches each one through CommonSQL. It
 * then builds the filtered, sorted list that backs GroupAtAdapter, and a search action in the
 * input field runs it again.
 */
package com.prirevio.chat.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.util.DataUtils

class GroupAtActivity:BaseActivity(){
    override fun bindLayout(): Int {
        return R.layout.activity_member_at
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<RecyclerView>(R.id.rv_chat).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<LinearLayout>(R.id.llMaster).setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("atId", -1L).putExtra("atName","所有人"))
            finish()
        }
        // Only the search action triggers a reload, but the keyboard is hidden for any editor
        // action. Returning false leaves the default handling in place.
        findViewById<EditText>(R.id.etChat).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doBusiness()
            }
            val imm: InputMethodManager? = mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(findViewById<EditText>(R.id.etChat).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            false
        }
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.groupMember(agentStr ?: "", "1")) {
            it.data?.forEach { item ->
                CommonSQL.getInstance(mContext!!).insertMember(agentStr?.toInt() ?: 0, item)
            }
            // The list excludes the current user, is ordered by the first character of
            // DataUtils.firstChat(newName), and keeps only names containing the trimmed search
            // text. Empty text matches everyone, because contains("") is true.
            val list = it.data?.filter {
                it.is_me != 1
            }?.sortedBy {
                DataUtils.firstChat(it.newName).toCharArray()[0]
            }?.filter {
                it.newName.contains(findViewById<EditText>(R.id.etChat).text.toString().trim())
            }
            findViewById<RecyclerView>(R.id.rv_chat).adapter =
                GroupAtAdapter(
                    mContext!!,
                    list) { index ->
                    setResult(Activity.RESULT_OK, Intent().putExtra("atId", list!![index].chat_id).putExtra("atName",list[index].nickname))
                    finish()
                }
            // The count shows the size of the filtered list, so it changes with each search.
            findViewById<TextView>(R.id.tvAll).text = "所有人(${list?.size})"
        }
    }
}
