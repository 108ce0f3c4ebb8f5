/*
 * Lists GroupMember entries for picking, each with an avatar, a name, a section header and a
 * choice icon. A bind reads list for the row, reads existList for locked members and reads
 * chooseList for selected ones. Headers collapse whenever the row above belongs to the same
 * section, so sections must sit next to each other in list. A tap on an open row hands its member
 * to onItemClick, then rebinds the whole list.
 */
package com.prirevio.chat.history

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.sql.GroupMember
import com.prirevio.core.util.DataUtils

/**
 * 邀请好友
 */
class AddGroupInviteAdapter(
    private var mContext: FragmentActivity,
    private val existList: ArrayList<Int>?,
    private val onItemClick: (GroupMember) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var list = mutableListOf<GroupMember>()

    /**
     * Holds the friend_id values shown with the chosen icon. The adapter adds to it only in init,
     * so changes after that, such as toggling on tap, belong to the onItemClick callback.
     */
    var chooseList = mutableListOf<Int>()

    /**
     * A null existList leaves chooseList empty.
     */
    init {
        existList?.forEach {
            chooseList.add(it)

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_group_add, parent, false)
        ) {}
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        GlideLoader.loadRound(holder.itemView, item.avatar, holder.itemView.findViewById(R.id.ivAvatar))
        val name = item.newName
        holder.itemView.findViewById<TextView>(R.id.tvNick).text = name
        holder.itemView.findViewById<TextView>(R.id.tvMobile).visibility = View.GONE

        val fistWord: String? = DataUtils.firstChat(name)
        // Each bind restores the shown header, the shown v1 and the hidden v2, because recycled
        // views can arrive with a previous row's collapsed layout.
        holder.itemView.findViewById<TextView>(R.id.tvChar).visibility = View.VISIBLE

        holder.itemView.findViewById<View>(R.id.v1).visibility = View.VISIBLE
        holder.itemView.findViewById<ImageView>(R.id.v2).visibility = View.GONE
        if (item.is_me == -1) {
            holder.itemView.findViewById<TextView>(R.id.tvChar).text = "☆（我的收藏）"
            // Consecutive is_me -1 rows form one section. With rows 2 and 3 both -1, row 3 hides
            // the header and v1 and shows the v2 separator.
            if (position > 0 && list[position - 1].is_me == -1) {
                holder.itemView.findViewById<TextView>(R.id.tvChar).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.v1).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.v2).visibility = View.VISIBLE
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvChar).text = fistWord
            // The previous row's stored firstChar must equal the letter derived here. For example,
            // "C" followed by "C" collapses the second header, while "C" then "D" keeps it.
            if (position > 0 && list[position - 1].is_me != -1 && list[position - 1].firstChar == fistWord) {
                holder.itemView.findViewById<TextView>(R.id.tvChar).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.v1).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.v2).visibility = View.VISIBLE
            }
        }
        // Locked members match existList before chooseList is tried. They get the unchosen icon,
        // 0.5 alpha and no clickable flag, although init also placed them in chooseList.
        if (existList != null && existList!!.contains(item.friend_id)) {
            holder.itemView.findViewById<ImageView>(R.id.ivChoose)
                .setImageResource(R.drawable.ic_icon_unchoose)
            holder.itemView.alpha = 0.5f
            holder.itemView.isClickable = false
        } else if (chooseList.contains(item.friend_id)) {
            holder.itemView.findViewById<ImageView>(R.id.ivChoose)
                .setImageResource(R.drawable.ic_icon_choose)
            holder.itemView.alpha = 1f
            holder.itemView.isClickable = true
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onItemClick.invoke(item)
                    notifyDataSetChanged()
                }
            })
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivChoose)
                .setImageResource(R.drawable.ic_icon_unchoose)
            holder.itemView.alpha = 1f
            holder.itemView.isClickable = true
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onItemClick.invoke(item)
                    notifyDataSetChanged()
                }
            })
        }
    }
}
