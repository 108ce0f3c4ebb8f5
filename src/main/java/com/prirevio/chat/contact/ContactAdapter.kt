/*
 * Binds contact rows with avatar and display name, grouped under section headers. On every bind
 * the header (tvChar, v1) is shown and v2 hidden. The header is hidden again, and v2 shown, when
 * the row continues the previous row's group. Rows with is_me of -1 share one fixed favorites
 * header.
 */
package com.prirevio.chat.contact

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.sql.FriendModel
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.DataUtils
import java.util.concurrent.CopyOnWriteArrayList

class ContactAdapter(private val mContext: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Copy-on-write, so binding reads a consistent array even if another thread changes it.
     * Changes here do not refresh the view by themselves.
     */
    val list: MutableList<FriendModel> = CopyOnWriteArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false)) {}
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]

        GlideLoader.loadRound(holder.itemView,item.avatar,holder.itemView.findViewById(R.id.ivAvatar))
        holder.itemView.findViewById<TextView>(R.id.tvNick).text = item.newName
        holder.itemView.findViewById<TextView>(R.id.tvMobile).visibility = View.GONE

        holder.itemView.setOnClickListener {
            ActivityUtils.goPageByRelation(mContext,item,"0")
        }

        val firstChar = DataUtils.firstChat(item.newName)
        // Visibility is reset on every bind because holders are recycled. Without this, a reused
        // row could keep a hidden header.
        holder.itemView.findViewById<TextView>(R.id.tvChar).visibility = View.VISIBLE
        holder.itemView.findViewById<View>(R.id.v1).visibility = View.VISIBLE
        holder.itemView.findViewById<ImageView>(R.id.v2).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvChar).text = if (firstChar=="~") "#" else firstChar


        // Favorites return early, so they never take part in the letter comparison below.
        if (item.is_me == -1) {
            holder.itemView.findViewById<TextView>(R.id.tvChar).text = "☆（我的收藏）"
            if(position>0&&list[position-1].is_me==-1) {
                holder.itemView.findViewById<TextView>(R.id.tvChar).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.v1).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.v2).visibility = View.VISIBLE
            }
            return
        }

        // The current row's computed first character is compared with the previous row's stored
        // firstChar field. For example, previous "A" and current "A" hides the header. A row
        // following a favorite always keeps its header.
        if(position>0&&list[position-1].is_me!=-1&&list[position-1].firstChar==firstChar) {
            holder.itemView.findViewById<TextView>(R.id.tvChar).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.v1).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.v2).visibility = View.VISIBLE
        }
    }

}
