/*
 * Lets the user pick chats from local history and forward a stored message payload to them.
 * initData reads the payload and its type from the bundle, and doBusiness fills a
 * MessageForwardAdapter with history rows that match the search text. A tap on a row either
 * toggles it in adapter.selectList (multi-select mode) or opens a one-target confirmation sheet.
 * The contact picker returns JSON id arrays through onActivityResult, which rebuild the selection
 * or open that sheet. On confirmation doSend builds each message with CommonSQL and writes it to
 * MyApplication.socket, and selectAdapter mirrors selectList as an avatar strip.
 */
package com.prirevio.chat.launch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.ext.indexOf
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.HistoryModel
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.tcp.ChatSender
import com.prirevio.core.tcp.OnTcpWriteListener

import kotlinx.android.synthetic.main.activity_message_forward.*
import kotlinx.android.synthetic.main.item_avatar.view.*

import org.json.JSONArray
import org.json.JSONObject

class MessageForwardActivity : BaseActivity() {

    /**
     * Created lazily in doBusiness and reused after that. The click handlers dereference it with
     * !!, so they rely on doBusiness having run first.
     */
    var adapter: MessageForwardAdapter? = null

    /**
     * Raw payload from the bundle. For text it is parsed as a JSON object with a "content" key;
     * when the intent has a "multi" extra, doSend parses it as a JSON array of strings instead.
     */
    private var content: String = ""

    /**
     * Stays TxtMsg when there is no bundle. It picks the preview text in the sheets and is passed
     * to createSendMessage.
     */
    private var messageType = MessageType.TxtMsg

    /**
     * Avatar strip for the current selection, read straight from adapter.selectList. The same
     * instance is attached both to rvSelected and to the list dialog's rvAccount.
     */
    private val selectAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_avatar, null, false)
            ) {}

        override fun getItemCount(): Int {
            // Zero until doBusiness has created the main adapter, so the strip starts empty.
            return adapter?.selectList?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Copies the set into a list on each bind so it can be indexed by position; order
            // follows the set's iteration order.
            val bean = ArrayList(adapter!!.selectList)[position]
            val messageModel = bean.messageModel
            // cmd 4: single chat, cmd 8: group chat
            if (messageModel.cmd == 4) {
                // A friend gets a single rounded image; a group instead shows the composite avatar
                // built by showAvatarByList.
                holder.itemView.rlAvatar.visibility = View.GONE
                holder.itemView.ivImg.visibility = View.VISIBLE
                GlideLoader.loadRound(
                    mContext as Activity,
                    bean.messageModel.friendModel.avatar, holder.itemView.ivImg
                )
            } else {
                holder.itemView.rlAvatar.visibility = View.VISIBLE
                holder.itemView.ivImg.visibility = View.GONE
                bean.messageModel.groupModel.showAvatarByList(
                    holder.itemView.ll3,
                    holder.itemView.iv1,
                    holder.itemView.iv2,
                    holder.itemView.iv3,
                    holder.itemView.iv4
                )
            }
        }
    }

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            // getString can return null, and toString then turns it into the text "null". That
            // text is not a JSON object, so the text preview falls back to an empty string.
            content = it.getString("content").toString()
            messageType = MessageModel.getType(it.getString("objName"))
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_message_forward
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // In multi-select mode this button acts as cancel: it leaves the mode and restores the
        // labels but does not clear selectList. Otherwise it goes back.
        tvLeft.setOnClickListener {
            if (adapter!!.multiSelect) {
                adapter!!.multiSelect = false
                adapter!!.notifyDataSetChanged()
                tvLeft.text = "返回"
                tvNext.text = "多选"
                tvNext.setTextColor(Color.parseColor("#ff5a5a5a"))
            } else {
                onBackPressed()
            }
        }

        // 分享功能不需要多选.
        if (intent.getStringExtra("activity_intent_single_data") == "share") {
            tvNext.visibility = View.GONE
        } else {
            tvNext.visibility = View.VISIBLE
            // The first tap enters multi-select mode; the next tap ("完成") opens the confirmation
            // sheet for the whole selection.
            tvNext.setOnClickListener {
                if (adapter!!.multiSelect) {
                    sendListDialog(adapter!!.selectList)
                } else {
                    adapter!!.multiSelect = true
                    adapter!!.notifyDataSetChanged()
                    tvLeft.text = "取消"
                    tvNext.text = "完成"
                    tvNext.setTextColor(Color.parseColor("#FF9600"))
                }
            }
        }

        // Splits the selection into group ids (cmd 8) and friend ids (cmd 4), sends both as JSON
        // arrays with the current mode flag, and waits for request code 101 in onActivityResult.
        llContact.setOnClickListener {
            val gs = adapter!!.selectList.filter {
                it.messageModel.cmd == 8
            }.map {
                it.targetId
            }
            val fs =
                adapter!!.selectList.filter { it.messageModel.cmd == 4 }
                    .map { it.targetId }
            startActivityForResult(
                Intent(mContext, ForwardContactActivity::class.java)
                    .putExtra("gStr", Gson().toJson(gs))
                    .putExtra("fStr", Gson().toJson(fs))
                    .putExtra("activity_intent_single_data", adapter!!.multiSelect), 101
            )
        }

        //搜索
        etChat.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Searching reruns doBusiness, which reads the new text. The keyboard is hidden on
                // any editor action, and returning false leaves the default handling in place.
                doBusiness()
            }
            (mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(
                etChat.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            false
        }

        // Seven avatars per row.
        rvSelected.layoutManager = GridLayoutManager(mContext, 7, GridLayoutManager.VERTICAL, false)
        rvSelected.adapter = selectAdapter
    }

    override fun doBusiness() {
        // The adapter and its click listener are built only once; later calls just refill the
        // list.
        if (adapter == null) {
            adapter = MessageForwardAdapter(mContext!! as Activity, AdapterView.OnItemClickListener { _, _, i, _ ->
                val bean = adapter!!.list[i]
                if (adapter!!.multiSelect) {
                    // indexOf returns a negative value when the row is not yet selected, so each
                    // tap toggles membership.
                    val indexOf = bean.indexOf(adapter!!.selectList)
                    if (indexOf >= 0) {
                        // Removes the stored element found at that position, not the tapped
                        // instance, so an equal but distinct object is removed too.
                        adapter!!.selectList.remove(adapter!!.selectList.elementAt(indexOf))
                    } else {
                        adapter!!.selectList.add(bean)
                    }
                    adapter!!.notifyDataSetChanged()
                    selectAdapter.notifyDataSetChanged()
                } else {
                    sendSingleDialog(bean)
                }
            })
            rv.adapter = adapter
        }
        // Rows without a messageModel are dropped, since both binders and the send path
        // dereference it.
        adapter!!.list.clear()
        val sql = CommonSQL.getInstance(mContext!!)
        val findHistoryByKey =
            sql.findHistoryByKey(etChat.text.trim().toString())
        if (findHistoryByKey != null) {
            adapter!!.list.addAll(findHistoryByKey.filter { it.messageModel != null })
        }
        // Passes the list and an empty-state layout to showNone, with a callback that refreshes
        // the adapter.
        showNone(this, adapter!!.list, R.layout.none_chat) { adapter!!.notifyDataSetChanged() }
    }

    private fun sendListDialog(historyBean: Set<HistoryModel>) {
        // An empty selection only shows a toast; no sheet opens.
        if (historyBean.isEmpty()) {
            Toast.makeText(mContext, "请选择一个聊天对象", Toast.LENGTH_SHORT).show()
            return
        }
        BottomSheetDialog(mContext!!).apply {
            setContentView(R.layout.dialog_bottom_forward)
            show()
            // Makes Material's sheet container transparent so the layout's own background shows.
            window?.let {
                it.findViewById<View>(R.id.design_bottom_sheet)
                    ?.setBackgroundResource(android.R.color.transparent)
            }
            delegate.apply {
                findViewById<View>(R.id.ivClose)?.setOnClickListener {
                    dismiss()
                }
                findViewById<View>(R.id.tvSend)?.setOnClickListener {
                    doSend(historyBean)
                    dismiss()
                }
                findViewById<TextView>(R.id.tvContent)?.let {
                    // For text, the "content" field is pulled out and line breaks become spaces.
                    // One pass collapses double spaces, so "a\r\nb" goes to "a\r b", then "a  b",
                    // then "a b". Malformed JSON, including an array payload, yields an empty
                    // preview.
                    it.text = if (messageType == MessageType.TxtMsg) {
                        runCatching { JSONObject(content).getString("content") }.getOrDefault("")
                            .replace("\n", " ")
                            .replace("\r", " ")
                            .replace("  ", " ")
                    } else {
                        messageType.display
                    }
                }
                // In the list sheet the single-target views are hidden and the shared selection
                // grid is shown instead.
                findViewById<RecyclerView>(R.id.rvAccount).let {
                    findViewById<View>(R.id.civGroup)?.visibility = View.GONE
                    findViewById<View>(R.id.ivImg)?.visibility = View.GONE
                    findViewById<View>(R.id.tvName)?.visibility = View.GONE
                    it?.visibility = View.VISIBLE
                    it?.layoutManager = GridLayoutManager(mContext, 7, RecyclerView.VERTICAL, false)
                    it?.adapter = selectAdapter
                }
            }
        }
    }

    /**
     * Same sheet layout as sendListDialog, but it shows one target's name and avatar instead of
     * the grid.
     */
    private fun sendSingleDialog(bean: HistoryModel) {
        BottomSheetDialog(mContext!!).apply {
            setContentView(R.layout.dialog_bottom_forward)
            show()
            window?.let {
                it.findViewById<View>(R.id.design_bottom_sheet)
                    ?.setBackgroundResource(android.R.color.transparent)
            }
            delegate.apply {
                findViewById<View>(R.id.ivClose)?.setOnClickListener {
                    dismiss()
                }
                findViewById<View>(R.id.tvSend)?.setOnClickListener {
                    // Wrapped in a one-element set so both sheets share doSend.
                    doSend(setOf(bean))
                    dismiss()
                }
                findViewById<TextView>(R.id.tvContent)?.let {
                    it.text = if (messageType == MessageType.TxtMsg) {
                        runCatching { JSONObject(content).getString("content") }.getOrDefault("")
                            .replace("\n", " ")
                            .replace("\r", " ")
                            .replace("  ", " ")
                    } else {
                        messageType.display
                    }
                }
                findViewById<RecyclerView>(R.id.rvAccount).let {
                    it?.visibility = View.GONE
                }

                findViewById<TextView>(R.id.tvName)?.let {
                    it.text = if (bean.messageModel.cmd == 4) {
                        bean.messageModel.friendModel.newName
                    } else {
                        bean.messageModel.groupModel.newName
                    }
                }

                val ivImg = findViewById<View>(R.id.ivImg)
                val civGroup = findViewById<ImageView>(R.id.civGroup)
                val rlAvatar = findViewById<LinearLayout>(R.id.rlAvatar)
                val iv1 = findViewById<ImageView>(R.id.iv1)
                val iv2 = findViewById<ImageView>(R.id.iv2)
                val iv3 = findViewById<ImageView>(R.id.iv3)
                val iv4 = findViewById<ImageView>(R.id.iv4)
                // A friend's avatar loads into civGroup; a group shows ivImg and fills the
                // composite views.
                if (bean.messageModel.cmd == 4) {
                    ivImg?.visibility = View.GONE
                    civGroup?.visibility = View.VISIBLE
                    GlideLoader.loadRound(
                        mContext as Activity,
                        bean.messageModel.friendModel.avatar, civGroup
                    )
                } else {
                    ivImg?.visibility = View.VISIBLE
                    civGroup?.visibility = View.GONE
                    bean.messageModel.groupModel.showAvatarByList(rlAvatar, iv1, iv2, iv3, iv4)
                }

            }
        }
    }

    /**
     * Sends the payload to every target. The presence of the "multi" key, whatever its value,
     * means content is a JSON array, and each element goes out as its own message. Every write
     * callback posts its own toast and close after 500 ms, whatever code it reports. With two
     * targets and three elements that is six posts.
     */
    private fun doSend(beans: Set<HistoryModel>) {
        beans.forEach { bean ->
            if (intent.extras?.containsKey("multi") == true) {
                val jsonArray = JSONArray(content)
                for (index in 0 until jsonArray.length()) {
                    sendMessage(jsonArray.getString(index), bean.targetId, bean.messageModel.cmd) {
                        handler?.postDelayed({
                            Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show()
                            onBackPressed()
                        }, 500)
                    }
                }
            } else {
                sendMessage(content, bean.targetId, bean.messageModel.cmd) {
                    handler?.postDelayed({
                        Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }, 500)
                }
            }
        }
    }

    /**
     * createSendMessage builds the outgoing record from the type, content, target id and cmd. If
     * it returns null, or the socket is null, nothing is written and back is never called, so the
     * activity stays open.
     */
    private fun sendMessage(content: String, id: Int, cmd: Int, back: (Int) -> Unit) {
        val createSendMessage =
            CommonSQL.getInstance(mContext!!).createSendMessage(messageType, content, id, cmd)
        if (createSendMessage != null) {
            MyApplication.socket?.sendMessage(ChatSender(createSendMessage), object : OnTcpWriteListener {
                // Ties the write callback to this message's id.
                override val messageId: Long = createSendMessage.messageId

                override fun onWrite(code: Int) {
                    back(code)
                }
            })
        }
    }

    /**
     * Builds a HistoryModel for a friend id returned by the picker. Both ids come from the current
     * time and the friend is loaded from the database; it is used for display and for the
     * duplicate check.
     */
    private fun initSingle(friendId: Int): HistoryModel {
        return HistoryModel().apply {
            messageModel = MessageModel().apply {
                this.cmd = 4
                messageId = System.currentTimeMillis()
                message_record_id = System.currentTimeMillis()
                friendModel = CommonSQL.getInstance(mContext!!).loadFriend(friendId)
            }
            targetId = friendId
        }
    }

    /**
     * Group counterpart of initSingle, with cmd 8 and the group loaded from the database.
     */
    private fun initGroup(groupId: Int): HistoryModel {
        return HistoryModel().apply {
            messageModel = MessageModel().apply {
                cmd = 8
                messageId = System.currentTimeMillis()
                message_record_id = System.currentTimeMillis()
                groupModel = CommonSQL.getInstance(mContext!!).loadGroup(groupId)
            }
            targetId = groupId
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only picker results (request 101, result 102) that carry data are handled.
        if (requestCode == 101 && resultCode == 102 && data != null) {
            val friendJson = data.getStringExtra("friend")
            val groupJson = data.getStringExtra("group")
            val multiSelect = data.getBooleanExtra("multiSelect", false)
            try {
                if (!multiSelect) {
                    when {
                        (groupJson.isNullOrEmpty() && friendJson.isNullOrEmpty()) -> Toast.makeText(
                            mContext,
                            "请选择至少一个聊天对象",
                            Toast.LENGTH_SHORT
                        ).show()
                        // This branch runs only when groupJson is empty and friendJson is not,
                        // because the branch above has already failed. Other mixes, such as one
                        // friend plus one group or two friends, match no branch and do nothing.
                        groupJson.isNullOrEmpty() && JSONArray(friendJson).length() == 1 -> sendSingleDialog(
                            initSingle(
                                JSONArray(friendJson).getInt(0)
                            )
                        )
                        friendJson.isNullOrEmpty() && JSONArray(groupJson).length() == 1 -> sendSingleDialog(
                            initGroup(
                                JSONArray(groupJson).getInt(0)
                            )
                        )
                    }
                } else {
                    // The picker's result replaces the current selection rather than adding to it.
                    adapter!!.selectList.clear()
                    if (!groupJson.isNullOrEmpty()) {
                        val jsonArray = JSONArray(groupJson)
                        for (index in 0 until jsonArray.length()) {
                            // A throwaway instance is built for the lookup and a fresh one is
                            // added, so ids already present are skipped.
                            val indexOf = initGroup(jsonArray.getInt(index)).indexOf(adapter!!.selectList)
                            if (indexOf < 0) {
                                adapter!!.selectList.add(initGroup(jsonArray.getInt(index)))
                            }
                        }
                    }

                    if (!friendJson.isNullOrEmpty()) {
                        val jsonArray = JSONArray(friendJson)
                        for (index in 0 until jsonArray.length()) {
                            val indexOf = initSingle(
                                jsonArray.getInt(index)
                            ).indexOf(adapter!!.selectList)
                            if (indexOf < 0) {
                                adapter!!.selectList.add(initSingle(jsonArray.getInt(index)))
                            }
                        }
                    }
                    adapter!!.notifyDataSetChanged()
                    selectAdapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                // JSON parse errors are only printed; the selection may be left partly rebuilt.
                e.printStackTrace()
            }
        }
    }

}
