/*
 * Binds BankBean entries into item_bank_list rows showing the bank logo, the bank name and a
 * masked card number, with an optional settings icon. Callers fill list, showSetting and itemClick
 * directly, and since nothing here calls a notify method, the caller must notify the adapter after
 * changing them.
 */
package com.prirevio.chat.person

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.bean.BankBean
import com.prirevio.core.util.ActivityUtils

class BankListAdapter(private val mContext: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var list: MutableList<BankBean> = mutableListOf()
    var showSetting: Boolean = true
    var itemClick: ActivityUtils.OnItemClick? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        item.placeImg(holder.itemView.findViewById(R.id.iv_bank))
        holder.itemView.findViewById<TextView>(R.id.tvBank).text = item.bank_name
        // Keeps the first and last four characters of bank_card, so 6222020200001234 shows as 6222
        // **** **** 1234; the card string needs at least four characters.
        holder.itemView.findViewById<TextView>(R.id.tvNum).text = "" + item.bank_card.substring(0,4) + " **** **** " + item.bank_card.substring(item.bank_card.length -4)
        holder.itemView.findViewById<ImageView>(R.id.iv_set).visibility = if (showSetting) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, so the callback gets the row's current
            // index rather than the one from this bind.
            itemClick?.onClick(holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A null parent means the row root's XML layout params are not applied.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_bank_list, null, false)
        return object : RecyclerView.ViewHolder(view) {

        }
    }

}
