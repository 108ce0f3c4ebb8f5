package com.prirevio.chat.history

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.chat.GroupChatActivity
import com.prirevio.chat.chat.SingleChatActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.sql.HistoryModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.EmojiUtils
import com.prirevio.core.util.Preference
import org.json.JSONObject

/**
 * The conversation rows of HistoryFragment, which fills list. cmd 4 rows are single chats and
 * open SingleChatActivity; the others are group chats and open GroupChatActivity.
 */
class HistoryAdapter(private val mContext: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val list: MutableList<HistoryModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_history, parent, false)) {}

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        val message = item.messageModel
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tvNick).text = message.newName
        view.findViewById<TextView>(R.id.tvTime).text = ActivityUtils.showTime(message.timeStamp)
        // The preview follows the in-app banner: a cleared conversation shows nothing,
        // burn-after-reading and non-text messages show their label.
        val preview = when {
            item.reserve == "clear" -> ""
            message.expireTime != 0L -> "[阅后即焚]"
            message.type != MessageType.TxtMsg -> message.type.display
            else -> JSONObject(message.content).getString("content")
        }.replace("\n", " ").replace("\r", " ")
        EmojiUtils.addFacesToTextView(mContext, view.findViewById(R.id.tvContent),
            if (item.at == 1) "[有人@你] $preview" else preview)
        view.findViewById<TextView>(R.id.tvNum).apply {
            visibility = if (item.unReadCount > 0) View.VISIBLE else View.GONE
            text = "${item.unReadCount}"
        }
        // Pinned conversations get a grey background.
        view.setBackgroundColor(Color.parseColor(if (item.isTop) "#F7F7F7" else "#FFFFFF"))

        val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
        val rlAvatar = view.findViewById<View>(R.id.rlAvatar)
        if (message.cmd == 4) {
            rlAvatar.visibility = View.GONE
            ivAvatar.visibility = View.VISIBLE
            GlideLoader.loadRound(mContext, message.friendModel.avatar, ivAvatar)
        } else {
            rlAvatar.visibility = View.VISIBLE
            ivAvatar.visibility = View.GONE
            message.groupModel.showAvatarByList(
                view.findViewById<LinearLayout>(R.id.ll3),
                view.findViewById(R.id.iv1),
                view.findViewById(R.id.iv2),
                view.findViewById(R.id.iv3),
                view.findViewById(R.id.iv4)
            )
        }

        view.setOnClickListener {
            val intent = if (message.cmd == 4) {
                Intent(mContext, SingleChatActivity::class.java)
                    .putExtra(BaseActivity.agent, message.friendModel.friend_id.toString())
            } else {
                Intent(mContext, GroupChatActivity::class.java)
                    .putExtra(BaseActivity.agent, message.groupModel.chat_group_id.toString())
            }
            mContext.startActivity(intent)
        }
        // A long press pins or unpins the conversation under the same keys the chat settings use;
        // the history callback then reloads the list in its new order.
        view.setOnLongClickListener {
            val key = (if (message.cmd == 4) "top-single-" else "top-group-") + item.userModelId
            AlertDialog.Builder(mContext)
                .setItems(arrayOf(if (item.isTop) "取消置顶" else "置顶聊天")) { _, _ ->
                    Preference.editChatTop(key, item.targetId.toString())
                    MyApplication.history?.invoke()
                }
                .show()
            true
        }
    }
}
