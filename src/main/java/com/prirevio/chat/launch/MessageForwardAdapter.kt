/*
 * Shows history entries as rows for forwarding, each with a nickname and either a single or a
 * composite avatar. The owner fills list and toggles multiSelect. While multiSelect is on, each
 * row shows a check icon whose state comes from selectList. Taps go to the supplied
 * OnItemClickListener with the row position, and the adapter never changes selectList itself.
 */
package com.prirevio.chat.launch

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.ext.indexOf
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.sql.HistoryModel
import kotlinx.android.synthetic.main.item_forward.view.*

class MessageForwardAdapter(
    private val mContext: Activity,
    private val onClick: AdapterView.OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Read only during binding, so a change shows only on rows bound afterwards.
    var multiSelect = false

    val list: MutableList<HistoryModel> = ArrayList()

    val selectList:MutableSet<HistoryModel> = HashSet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_forward, parent, false)

        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemModel = list[position]
        holder.itemView.tvNick.text = itemModel.messageModel.newName
        holder.itemView.setOnClickListener {
            // Position is captured at bind time. The view, parent and id are passed as null, null
            // and 0, so the listener can rely only on the position.
            onClick.onItemClick(null, null, position, 0)
        }
        if (multiSelect) {
            holder.itemView.ivChoose.visibility = View.VISIBLE
            // An entry counts as selected when indexOf against selectList returns a non-negative
            // value.
            holder.itemView.ivChoose.setImageResource(if(itemModel.indexOf(selectList)>=0) R.drawable.ic_icon_choose else R.drawable.ic_icon_unchoose)
        } else {
            holder.itemView.ivChoose.visibility = View.GONE
        }

        // cmd 4 shows the friend's round avatar, and any other value shows the group's composite
        // avatar. Both branches set both visibilities because recycled rows keep the previous
        // row's state.
        if (itemModel.messageModel.cmd == 4) {
            holder.itemView.rlAvatar.visibility = View.GONE
            holder.itemView.ivAvatar.visibility = View.VISIBLE
            GlideLoader.loadRound(mContext, itemModel.messageModel.friendModel.avatar, holder.itemView.ivAvatar)
        } else {
            holder.itemView.rlAvatar.visibility = View.VISIBLE
            holder.itemView.ivAvatar.visibility = View.GONE

            itemModel.messageModel.groupModel.showAvatarByList(
                holder.itemView.ll3,
                holder.itemView.iv1,
                holder.itemView.iv2,
                holder.itemView.iv3,
                holder.itemView.iv4
            )
        }
    }

}
