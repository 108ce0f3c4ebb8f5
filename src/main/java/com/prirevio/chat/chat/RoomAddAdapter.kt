/*
 * Shows group members as pickable rows in a RecyclerView, each with avatar, nickname, a section
 * header and a choose icon. A header shows either the member's first character or, for is_me ==
 * -1, a favourites label, and it is hidden when the previous row falls in the same section. Ids in
 * existList are seeded into chooseList, then drawn dimmed and unclickable. A click hands the
 * member to onItemClick and redraws every row, but the adapter never edits chooseList itself.
 */
package com.prirevio.chat.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.prirevio.chat.R
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.sql.GroupMember
import com.prirevio.core.util.DataUtils

import kotlinx.android.synthetic.main.item_group_add.view.*

class RoomAddAdapter(
    private var mContext: FragmentActivity,
    private val existList: ArrayList<Int>?,
    private val onItemClick: (GroupMember) -> Unit //点击事件
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    // Set by the caller; while empty, getItemCount returns 0 and nothing is bound.
    var list: MutableList<GroupMember> = mutableListOf()//群成员列表

    var chooseList: MutableList<Int> = mutableListOf()//已被选择的人

    // Seeds the selection with existing members, so chooseList starts as a copy of existList's
    // ids.
    init {

        if (existList != null) {
            for (id in existList) {
                chooseList.add(id)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_group_add, parent, false)
        ) {}
    }


    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val user = list[position]
        val avatar = user.avatar

        GlideLoader.loadRound(holder.itemView, avatar, holder.itemView.ivAvatar)

        var nickName = user.newName
        holder.itemView.tvNick.text = nickName
        holder.itemView.tvMobile.visibility = View.GONE

        var firstChar = DataUtils.firstChat(nickName)
        // Visibilities are reset on every bind because holders are recycled and may still carry a
        // hidden header from an earlier row.
        holder.itemView.tvChar.visibility = View.VISIBLE
        holder.itemView.v1.visibility = View.VISIBLE
        holder.itemView.v2.visibility = View.GONE
        if (user.is_me == -1) {
            holder.itemView.tvChar.text = "☆（我的收藏）"
            // 与上一项同属收藏分组时隐藏分组标题
            if (position > 0) {
                if (list[position - 1].is_me == -1) {
                    holder.itemView.tvChar.visibility = View.GONE
                    holder.itemView.v1.visibility = View.GONE
                    holder.itemView.v2.visibility = View.VISIBLE
                }
            }
        } else {
            holder.itemView.tvChar.text = firstChar
            if (position > 0) {
                if (list[position - 1].is_me != -1) {
                    // Compares against the previous member's stored firstChar field, not a value
                    // recomputed from its name; if both are "A", this row's header is hidden and
                    // v2 is shown instead.
                    if (list[position - 1].firstChar == firstChar) {
                        holder.itemView.tvChar.visibility = View.GONE
                        holder.itemView.v1.visibility = View.GONE
                        holder.itemView.v2.visibility = View.VISIBLE
                    }
                }
            }
        }


        // Existing members are drawn at 0.5 alpha with the unchosen icon, and this branch sets no
        // click listener.
        if (existList != null && existList.contains(user.friend_id)) {
            holder.itemView.ivChoose.setImageResource(R.drawable.ic_icon_unchoose)
            holder.itemView.alpha = 0.5f
            holder.itemView.isClickable = false
        } else {
            // Both branches attach the same listener; only the icon depends on whether chooseList
            // holds the friend_id.
            if (chooseList.contains(user.friend_id)) {
                holder.itemView.ivChoose.setImageResource(R.drawable.ic_icon_choose)
                holder.itemView.alpha = 1f
                holder.itemView.isClickable = true
                holder.itemView.setOnClickListener {
                    onItemClick(user)
                    // Rebinds every row, so icons reflect whatever onItemClick did to chooseList.
                    notifyDataSetChanged()
                }
            } else {
                holder.itemView.ivChoose.setImageResource(R.drawable.ic_icon_unchoose)
                holder.itemView.alpha = 1f
                holder.itemView.isClickable = true
                holder.itemView.setOnClickListener {
                    onItemClick(user)
                    notifyDataSetChanged()
                }
            }
        }
    }

}
