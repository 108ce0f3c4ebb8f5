/*
 * Binds a nullable list of GroupMember to rows of item_member_at, each showing a round avatar, the
 * member's newName and a header taken from DataUtils.firstChat. Views are looked up by id on every
 * bind of an anonymous holder. A header shows only on the first of consecutive members that share
 * a firstChat value, so the list should arrive sorted by that value. Tapping a row passes its
 * position to onClick.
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

class GroupAtAdapter(
    val mContext: BaseActivity,
    val data: List<GroupMember>?,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return object : RecyclerView.ViewHolder(
            inflater.inflate(R.layout.item_member_at, parent, false)
        ) {}
    }

    /**
     * A null list reports zero rows, so onBindViewHolder is not reached and the data!! below only
     * runs against a non-null list.
     */
    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Holders are recycled, so the header is reset to shown before the same-group check can
        // hide it again, or a reused row could keep a hidden header.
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
            if (DataUtils.firstChat(befor) == firstChat) {
                holder.itemView.findViewById<TextView>(R.id.tvChar).isVisible = false
                holder.itemView.findViewById<View>(R.id.v1).isVisible = false
                holder.itemView.findViewById<ImageView>(R.id.v2).isVisible = true
            }
        }

        holder.itemView.setOnClickListener {
            onClick(position)
        }
    }

}
