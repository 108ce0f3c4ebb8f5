package com.prirevio.chat.launch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.sql.GroupModel
import kotlinx.android.synthetic.main.item_forward.view.*

/**
 * The groups a message can be forwarded to; in multi-select mode each row shows whether it is in
 * selectList. A click reports the row's position to onClick.
 */
class ForwardGroupAdapter(
    private val mContext: FragmentActivity,
    private val multiSelect: Boolean,
    private val onClick: AdapterView.OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val list: MutableList<GroupModel> = ArrayList()

    val selectList: MutableSet<GroupModel> = HashSet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_forward, parent, false)) {}

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val group = list[position]
        holder.itemView.tvNick.text = group.newName
        holder.itemView.setOnClickListener { onClick.onItemClick(null, it, holder.adapterPosition, 0) }
        holder.itemView.ivChoose.visibility = if (multiSelect) View.VISIBLE else View.GONE
        holder.itemView.ivChoose.setImageResource(if (group in selectList) R.drawable.ic_icon_choose else R.drawable.ic_icon_unchoose)
        holder.itemView.rlAvatar.visibility = View.VISIBLE
        holder.itemView.ivAvatar.visibility = View.GONE
        group.showAvatarByList(holder.itemView.ll3, holder.itemView.iv1, holder.itemView.iv2, holder.itemView.iv3, holder.itemView.iv4)
    }
}
