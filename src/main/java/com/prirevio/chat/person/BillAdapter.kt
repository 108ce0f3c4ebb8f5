/*
 * Renders MoneyLog entries as bill rows and opens a detail screen when a row is tapped. Entries of
 * type 1 or 2 that carry wr become recharge or withdrawal rows, with icon and label chosen by
 * wr.mode, and open OrderDetailActivity. Entries of type 3 or 4 that carry tr become transfer
 * rows, whose counterparty, sign and status depend on whether the logged-in user from
 * MyApplication.self is tr.user_id, and open TransferDetailActivity. Any other entry leaves the
 * row's views and click listener as the previous binding set them. Callers replace list and notify
 * the adapter themselves.
 */
package com.prirevio.chat.person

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
import com.prirevio.chat.chat.OrderDetailActivity
import com.prirevio.chat.chat.TransferDetailActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.bean.MoneyLog
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.util.ActivityUtils

class BillAdapter(private val mContext: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var list: MutableList<MoneyLog> = mutableListOf()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = ActivityUtils.showFormatTime(item.create_at)
        // Both the type and a non-null wr are required; a type 1 entry without wr goes on to the
        // transfer check and binds nothing.
        if (item.type in arrayOf(1, 2) && item.wr != null) {
            val money = holder.itemView.findViewById<TextView>(R.id.tvMoney)
            if (item.money_type == 1) {
                money.text = "${'+'}${item.money}"
                money.setTextColor(Color.parseColor("#ff9600"))
            } else {
                money.text = "${'-'}${item.money}"
                money.setTextColor(Color.parseColor("#222222"))
            }
            // The status label is only used for transfers, so it is hidden here and shown again in
            // the transfer branch because rows are recycled between both kinds.
            holder.itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
            holder.itemView.setOnClickListener {
                ActivityCompat.startActivity(
                    mContext,
                    Intent(
                        mContext,
                        OrderDetailActivity::class.java
                    ).putExtra("activity_intent_single_data", item.local_order_no),
                    null
                )
            }
            // Type 1 is labelled as a recharge, the other type reaching this branch (2) as a
            // withdrawal.
            val name = if (item.type == 1) "充值-" else "提现-"
            // Modes 1 and 2 use a fixed drawable and channel label; any other mode is treated as a
            // bank card, showing the bank name, the card's last four digits and a logo loaded by
            // bank_code.
            when(item.wr!!.mode) {
                1 -> {
                    holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setImageResource(R.drawable.ic_alipay)
                    holder.itemView.findViewById<TextView>(R.id.tvContent).text = "$name 支付宝"
                }
                2 -> {
                    holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setImageResource(R.drawable.ic_weixin)
                    holder.itemView.findViewById<TextView>(R.id.tvContent).text = "$name 微信"
                }
                else -> {
                    // For bank_card 6222020200001234 the suffix is (1234).
                    val extra = "(" + item.bank_card.substring(item.bank_card.length - 4) + ")"
                    holder.itemView.findViewById<TextView>(R.id.tvContent).text =
                        name + item.bank_name + extra
                    GlideLoader.loadBankImg(holder.itemView.findViewById<ImageView>(R.id.ivAvatar), item.bank_code)
                }
            }

        } else if (item.type in arrayOf(3, 4) && item.tr != null) {
            holder.itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
            // n and a receive the counterparty's display name and avatar URL inside the block
            // below.
            var n: String?
            var a: String?
            MyApplication.self?.user_id.also {
                // When the user sent the entry, the counterparty is the receiver, otherwise the
                // sender; alias takes precedence over nickname.
                if (item.sender_info?.id == it) {
                    n = item.receiver_info!!.alias ?: item.receiver_info!!.nickname
                    a = item.receiver_info!!.avatar
                } else {
                    n = item.sender_info!!.alias ?: item.sender_info!!.nickname
                    a = item.sender_info!!.avatar
                }
                GlideLoader.loadRound(mContext, a, holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
                val flag: String
                // Direction comes from tr.user_id: a match means the user started the transfer,
                // while a null user id always takes the incoming path.
                if (it != null && item.tr!!.user_id == it) { //转账给对方
                    holder.itemView.findViewById<TextView>(R.id.tvContent).text = "转账-转给$n"
                    // An outgoing transfer shows as income only when receiver_id is 0 and
                    // money_type is 1; with receiver_id 7 the same amount shows with a minus sign.
                    if (item.receiver_id == 0 && item.money_type == 1) {
                        holder.itemView.findViewById<TextView>(R.id.tvMoney).setTextColor(Color.parseColor("#ff9600"))
                        flag = "+"
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvMoney).setTextColor(Color.parseColor("#222222"))
                        flag = "-"
                    }
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvContent).text = "转账-来自$n"
                    holder.itemView.findViewById<TextView>(R.id.tvMoney).setTextColor(Color.parseColor("#ff9600"))
                    flag = "+"
                }
                holder.itemView.findViewById<TextView>(R.id.tvMoney).text = "$flag${item.money}"

                // tr.type picks the status: 1 not yet received, 2 received, 3 expired, 4 returned,
                // with the friend-prefixed wording for the user who started the transfer; other
                // values keep the previous text.
                when(item.tr!!.type) {
                    1 -> {
                        holder.itemView.findViewById<TextView>(R.id.tvStatus).text = if (it == null || item.tr!!.user_id != it) "未收款" else "好友未收款"
                        holder.itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff9600"))
                    }
                    2 -> {
                        holder.itemView.findViewById<TextView>(R.id.tvStatus).text = if (it == null || item.tr!!.user_id != it) "已收款" else "好友已收款"
                        holder.itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#b1b1b1"))
                    }
                    3 -> {
                        holder.itemView.findViewById<TextView>(R.id.tvStatus).text = "已过期"
                        holder.itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#b1b1b1"))
                    }
                    4 -> {
                        holder.itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#fc4443"))
                        if (it == null || item.tr!!.user_id != it) {
                            holder.itemView.findViewById<TextView>(R.id.tvStatus).text = "已退回"
                        } else {
                            // For the initiator a returned transfer is relabelled as a refund from
                            // the counterparty, replacing the content text set earlier.
                            holder.itemView.findViewById<TextView>(R.id.tvStatus).text = "好友已退回"
                            holder.itemView.findViewById<TextView>(R.id.tvContent).text = "退款-来自$n"
                        }
                    }
                    else -> {}
                }
            }

            // The transfer detail screen receives money_type as well as local_order_no.
            holder.itemView.setOnClickListener {
                ActivityCompat.startActivity(
                    mContext,
                    Intent(
                        mContext,
                        TransferDetailActivity::class.java
                    ).putExtra("activity_intent_single_data", item.local_order_no)
                        .putExtra("money_type", item.money_type),
                    null
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_bill, null, false)
        // Rows use a bare anonymous ViewHolder, so every bind looks up its views again with
        // findViewById.
        return object : RecyclerView.ViewHolder(view) {

        }
    }

}
