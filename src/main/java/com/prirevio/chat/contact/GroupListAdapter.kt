/*
 * Binds GroupModel rows to the item_group layout: the group name, the member count in parentheses
 * and up to four avatar images. The owner fills the public mutable list and then calls
 * notifyDataSetChanged, and the adapter keeps no other state. Tapping a row opens
 * GroupChatActivity with the group id passed as a string extra.
 */
package com.prirevio.chat.contact

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.chat.GroupChatActivity
import com.prirevio.core.sql.GroupModel

class GroupListAdapter(private var mContext: FragmentActivity): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var list: MutableList<GroupModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent means layout params on the item root are not resolved
        // against the RecyclerView.
        val vh = object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group, null, false)) {}
        return vh
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.findViewById<TextView>(R.id.tvName).text = item.newName
        // A group_count of 12, for example, shows "(12人)".
        holder.itemView.findViewById<TextView>(R.id.tvCount).text = "(${item.group_count}人)"
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, GroupChatActivity::class.java)
            intent.putExtra("activity_intent_single_data", item.chat_group_id.toString())
            mContext.startActivity(intent)
        }

        // The ll3 container and four image views are passed as varargs, and showAvatarByList
        // decides how many of them get filled.
        item.showAvatarByList(
            holder.itemView.findViewById(R.id.ll3),
            *arrayOf(
                holder.itemView.findViewById(R.id.iv1),
                holder.itemView.findViewById(R.id.iv2),
                holder.itemView.findViewById(R.id.iv3),
                holder.itemView.findViewById(R.id.iv4)
            )
        )
    }
}
