package com.prirevio.chat.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.sql.UserModel
import com.prirevio.core.util.Preference

/**
 * The saved accounts of the account sheet; tapping a row hands its user to listener, which
 * switches to that account.
 */
class HomeAccountAdapter(private val mContext: Context, private val listener: (UserModel) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val list: MutableList<UserModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_account, parent, false)) {}

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        GlideLoader.loadRound(holder.itemView, model.avatar, holder.itemView.findViewById(R.id.ivAvatar))
        holder.itemView.findViewById<TextView>(R.id.tvNick).text = model.nickname
        holder.itemView.findViewById<TextView>(R.id.tvId).text = "ID: ${model.display_id}"
        holder.itemView.findViewById<ImageView>(R.id.ivDel).visibility = View.GONE
        // The signed-in account is marked with the sign icon.
        val thisTokenUser = model.token == Preference.token
        holder.itemView.findViewById<ImageView>(R.id.ivSign).visibility = if (thisTokenUser) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { listener(model) }
    }
}
