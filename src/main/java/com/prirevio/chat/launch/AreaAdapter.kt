/*
 * Renders area rows under letter section headers and reports taps through onClick. The owner
 * replaces list contents and then calls notifyDataSetChanged, and binding reads list directly.
 */
package com.prirevio.chat.launch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.prirevio.chat.R
import com.prirevio.core.net.AreaData
import com.prirevio.core.util.DataUtils

import java.util.concurrent.CopyOnWriteArrayList

class AreaAdapter(private val mContext: FragmentActivity, private val onClick:(data: AreaData) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Copy-on-write: each clear or add copies the backing array, and iterators see a snapshot.
     */
    val list: MutableList<AreaData> = CopyOnWriteArrayList<AreaData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = AreaViewHolder(this,parent, LayoutInflater.from(mContext).inflate(R.layout.item_area, parent, false))
        return holder
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = list[position]
        holder.itemView.findViewById<TextView>(R.id.tvNick).text = data.cn
        holder.itemView.findViewById<TextView>(R.id.tvMobile).text = data.en
        holder.itemView.findViewById<TextView>(R.id.tvData).text = "+"+data.prefix
        // The header shows this first character, with ~ shown as #. When the previous row's
        // firstChar equals it, the header and v1 are hidden and v2 is shown, so two consecutive
        // rows that share a first character show the header only on the first.
        val firstChat = DataUtils.firstChat(data.cn)
        holder.itemView.findViewById<TextView>(R.id.tvChar).visibility = View.VISIBLE
        holder.itemView.findViewById<View>(R.id.v1).visibility = View.VISIBLE
        holder.itemView.findViewById<ImageView>(R.id.v2).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvChar).text = if (firstChat=="~")"#" else firstChat
        if (position>0){
            if (list[position-1].firstChar==firstChat){
                holder.itemView.findViewById<TextView>(R.id.tvChar).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.v1).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.v2).visibility = View.VISIBLE
            }
        }
        // The position is read when the tap happens, not when the row is bound.
        holder.itemView.setOnClickListener {
            onClick(list[holder.adapterPosition])
        }
    }
}
