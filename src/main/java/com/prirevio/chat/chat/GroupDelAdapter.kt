/*
 * Lists a nullable, mutable list of GroupMember with the item_member_invite layout, bound the same
 * way as GroupAtAdapter: a round avatar through GlideLoader, newName as the nickname and a header
 * from DataUtils.firstChat. Each bind first resets the header's visibility, then hides it when the
 * row above yields the same firstChat value. Row taps report the bound position through onClick.
 */
package com.prirevio.chat.chat

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.sql.GroupMember
import com.prirevio.core.util.DataUtils

class GroupDelAdapter(
    val mContext: BaseActivity,
    val data: MutableList<GroupMember>?,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return object : RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.item_member_invite, parent, false
            )
        ) {}
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Reset first because recycled holders keep whatever visibility their last row left them
        // with.
        holder.itemView.findViewById<TextView>(R.id.tvChar).isVisible = true
        holder.itemView.findViewById<View>(R.id.v1).isVisible = true
        holder.itemView.findViewById<ImageView>(R.id.v2).isVisible = false

        val member = data!![position]
        GlideLoader.loadRound(
            mContext,
            member.avatar,
            holder.itemView.findViewById<ImageView>(R.id.ivAvatar)
        )

        holder.itemView.findViewById<TextView>(R.id.tvNick).text = member.newName

        val firstChat = DataUtils.firstChat(member.newName)
        holder.itemView.findViewById<TextView>(R.id.tvChar).text = firstChat

        // Hide the letter header when the previous member starts with the same letter
        if (position > 0) {
            val befor = data[position - 1].newName
            // For example, if rows 3 and 4 both give the same firstChat value, row 4 hides tvChar
            // and v1 and shows v2, so the header appears once per group.
            if (DataUtils.firstChat(befor) == firstChat) {
                holder.itemView.findViewById<TextView>(R.id.tvChar).isVisible = false
                holder.itemView.findViewById<View>(R.id.v1).isVisible = false
                holder.itemView.findViewById<ImageView>(R.id.v2).isVisible = true
            }
        }

        // The position handed to onClick is the index into data as of this bind.
        holder.itemView.setOnClickListener {
            onClick(position)
        }
    }

}
