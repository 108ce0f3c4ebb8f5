/*
 * Lists a friend's chat history, read page by page from the local database, so the user can pick
 * messages to attach to a report, and hands the picked messages back as JSON. Messages picked on
 * an earlier visit arrive as JSON in the "report_chat_history" extra and are restored into the
 * adapter's selection before the first page loads. Pull-to-refresh asks for more rows, using the
 * adapter's sQLCount as the page value. Submit writes selectReportList back under the same key
 * with RESULT_OK and closes the screen. All of this depends on friendId, which initData sets.
 */
package com.prirevio.chat.contact

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.prirevio.chat.R
import com.prirevio.chat.chat.OnAvatarHandle
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel

class ReportChatHistoryActivity : BaseActivity() {
    /**
     * Read from the "friendId" extra and parsed with toInt() for every database lookup, so it must
     * hold a numeric id; while it is empty, initView sets up only the title and cancel button.
     */
    private  var friendId = ""
    lateinit var reportChatHistoryAdapter:ReportChatHistoryAdapter
    override fun doBusiness() {

    }

    override fun initData(bundle: Bundle?) {
        friendId = intent.getStringExtra("friendId")!!
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        val nickName = intent.getStringExtra("nickName")
        findViewById<TextView>(R.id.tv_title).text = nickName?:""
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }
        if (friendId.isNotEmpty()){
            // The adapter, the restored selection and the RecyclerView are set up only on the
            // first call; a later call reuses the existing adapter and just reloads page 0 and
            // rebinds the listeners.
            if (!this::reportChatHistoryAdapter.isInitialized){
                reportChatHistoryAdapter = ReportChatHistoryAdapter(mContext!!,findViewById<RecyclerView>(R.id.rvChatHistory),object : OnAvatarHandle {
                    override fun onTextBack(item: MessageModel, tv: View?) {

                    }

                    // Every row gets the friend's avatar, looked up in the database on each bind;
                    // if no friend row is found, no image is loaded.
                    override fun handleAvatar(item: MessageModel, holder: RecyclerView.ViewHolder) {
                        val iv = holder.itemView.findViewById<ImageView>(R.id.iv_avatar)
                        val from_friend = CommonSQL.getInstance(mContext!!).loadFriend(friendId.toInt())
                        if (null != from_friend) {
                            GlideLoader.loadRound(mContext,from_friend.avatar,iv)
                        }
                    }

                })
                val report_chat_history = intent.getStringExtra("report_chat_history")
                report_chat_history?.let {
                    val gson = Gson()
                    var new_conversation :List<MessageModel>? = null
                    // Malformed JSON is swallowed, leaving new_conversation null so that no
                    // selection is restored.
                    try {
                        if (it.isNotEmpty()){
                            new_conversation  = gson.fromJson(it, object : TypeToken<List<MessageModel?>?>() {}.type)
                        }
                    }catch (_:Exception){

                    }

                    // Restore the messages that were already selected for the report
                    if (!new_conversation.isNullOrEmpty()){
                        reportChatHistoryAdapter.setSelectReportList(new_conversation)
                    }


                }
                findViewById<RecyclerView>(R.id.rvChatHistory).layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                findViewById<RecyclerView>(R.id.rvChatHistory).setItemViewCacheSize(10)
                findViewById<RecyclerView>(R.id.rvChatHistory).adapter = reportChatHistoryAdapter
            }
            loadChatHistory(0)
            findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
                // Any page value other than 0 keeps the current rows, so refreshing never clears
                // the list.
                loadChatHistory(reportChatHistoryAdapter.sQLCount)
                // Stops the refresh indicator after 200 ms whether or not more rows were found.
                it.finishRefresh(200)
            }
            findViewById<TextView>(R.id.tv_submit).setOnClickListener {
               val selectReportList = reportChatHistoryAdapter?.selectReportList
                val intent = Intent(mContext, ReportDetailActivity::class.java)
                // Written under the key that initView reads, so passing this JSON in again when
                // reopening the screen restores the same selection.
                intent.putExtra("report_chat_history",Gson().toJson(selectReportList))
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }

    /**
     * Page 0 replaces the list. An empty result clears the adapter data, and a non-empty one goes
     * to refreshListData with true. Any other page sends a non-empty result with false, and an
     * empty result only shows a toast, leaving the list as it was.
     */
    fun loadChatHistory(page:Int){
        var conversation = CommonSQL.getInstance(mContext!!).findReportChatHistoryMsgByFriendId(friendId.toInt(), page)
        if (page == 0){
            if (conversation.isNullOrEmpty()){
                reportChatHistoryAdapter?.data!!.clear()
                reportChatHistoryAdapter?.notifyDataSetChanged()
            }else{
                reportChatHistoryAdapter?.refreshListData(conversation, true)
            }
        }else{
            if (conversation.isNullOrEmpty()){
                MyApplication.toast("没有更多数据了")
            }else{
                reportChatHistoryAdapter?.refreshListData(conversation, false)
            }
        }
    }

    override fun bindLayout(): Int = R.layout.activity_report_chat_history

}
