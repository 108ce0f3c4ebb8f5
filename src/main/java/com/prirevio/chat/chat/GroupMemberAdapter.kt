/*
 * Lists the members of one group chat in a RecyclerView, showing each member's rounded avatar and
 * nickname. Tapping a row calls ActivityUtils.goPageByRelation with the member, "3" and the
 * group's name. Callers fill `list` directly, and this adapter never notifies itself, so callers
 * must notify it after changing the list.
 */
package com.prirevio.chat.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.GroupMember
import com.prirevio.core.util.ActivityUtils

class GroupMemberAdapter(private val mContext: Context, id: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val list = arrayListOf<GroupMember>()
    /**
     * Loaded once when the adapter is built. A non-numeric id throws NumberFormatException, and a
     * missing group or name gives "".
     */
    val name = CommonSQL.getInstance(mContext).loadGroup(id.toInt())?.newName ?: ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GroupMemberViewHolder(
            this,
            parent,
            LayoutInflater.from(mContext).inflate(R.layout.item_group_member, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        GlideLoader.loadRound(holder.itemView, item.avatar, holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
        holder.itemView.findViewById<TextView>(R.id.tvNick).text = item.newName
        // The listener is set again on every bind, so a recycled row opens the member it now
        // shows.
        holder.itemView.setOnClickListener {
            ActivityUtils.goPageByRelation(mContext, item, "3", name)
        }
    }
}
