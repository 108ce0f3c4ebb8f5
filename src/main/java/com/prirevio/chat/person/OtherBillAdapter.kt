/*
 * Turns each TransferData into a pending-transfer row showing the sender's avatar and name, the
 * amount with a plus sign, and a fixed orange status. Tapping a row opens TransferDetailActivity
 * for that transfer's order number. The adapter never notifies itself, so whoever changes list
 * must call notifyDataSetChanged.
 */
package com.prirevio.chat.person

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.chat.TransferDetailActivity
import com.prirevio.core.bean.TransferData
import com.prirevio.core.glide.GlideLoader

class OtherBillAdapter(private val mContext: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The owning activity clears and appends to this list directly; rows reflect changes only
     * after a notify call.
     */
    var list: MutableList<TransferData> = mutableListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object :
            RecyclerView.ViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_bill, null, false)
            ) {}

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Visibility and colour are set on every bind, so each recycled row ends up with the same
        // orange styling.
        holder.itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.tvMoney).setTextColor(
            Color.parseColor("#ff9600")
        )
        val item = list[position]

        // FragmentActivity is an Activity, so this cast always holds.
        GlideLoader.loadRound(
            mContext as Activity,
            item.sender_info?.avatar,
            holder.itemView.findViewById<ImageView>(R.id.ivAvatar)
        )
        // The alias is preferred; the nickname is used only when sender_info has no alias.
        val userName = item.sender_info?.alias ?: item.sender_info?.nickname

        holder.itemView.findViewById<TextView>(R.id.tvContent).text = "转账-来自$userName"
        // The amount is printed as-is behind a plus sign, so a money value of 20 shows as +20.
        holder.itemView.findViewById<TextView>(R.id.tvMoney).text = "+${item.money}"
        holder.itemView.findViewById<TextView>(R.id.tvStatus).text = "未收款"
        holder.itemView.findViewById<TextView>(R.id.tvStatus)
            .setTextColor(Color.parseColor("#ff9600"))
        holder.itemView.setOnClickListener {
            // The order number travels under the shared extra key activity_intent_single_data.
            ActivityCompat.startActivity(
                mContext,
                Intent(mContext, TransferDetailActivity::class.java)
                    .putExtra("activity_intent_single_data", item.order_num),
                null
            )
        }
    }
}
