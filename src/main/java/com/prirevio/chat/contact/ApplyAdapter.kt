/*
 * Lists friend requests, one FriendModel row each from `list`, and lets the user accept, open or
 * delete each one. Binding fills the avatar, nickname, remark and a time shown against
 * `systemTime`, and styles the status button from the model's flags. Tapping the button calls
 * passFriend, tapping the row fetches the friend and opens one of three detail screens, and a long
 * press confirms and then deletes the request. The loading overlay is driven by START_LOADING and
 * STOP_LOADING messages sent through the host activity's handler.
 */
package com.prirevio.chat.contact

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import com.google.gson.Gson
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.FriendModel
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import kotlinx.android.synthetic.main.item_apply.view.*

/**
 * 好友申请列表
 */
class ApplyAdapter(private var mContext: BaseActivity) :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    var list = mutableListOf<FriendModel>()
    // Taken once when the adapter is built, so every row's time is measured from that moment
    // unless this is reassigned.
    var systemTime=System.currentTimeMillis()
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return object :
            androidx.recyclerview.widget.RecyclerView.ViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_apply, null, false)
            ) {}
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        var model = list[position]
        GlideLoader.loadRound(holder.itemView, model.avatar, holder.itemView.ivAvatar)
        // The row counts as added if any one of the three flags equals 1.
        var isAdded = (model.is_friend == 1 || model.is_me == 1 || model.is_pass==1)
        holder.itemView.tvNick.text = model.nickname
        holder.itemView.tvRemark.text = model.remark
        holder.itemView.tvTime.text= ActivityUtils.showTime(model.create_at,systemTime)
        // Both branches set text, background and colour, so a recycled view never keeps the look
        // of the row it showed before.
        if (isAdded) {
            holder.itemView.ivStatus.text = "已添加"
            holder.itemView.ivStatus.setBackgroundResource(0)
            holder.itemView.ivStatus.setTextColor(Color.parseColor("#B1B1B1"))
        } else {
            holder.itemView.ivStatus.text = "添加"
            holder.itemView.ivStatus.setTextColor(Color.parseColor("#2D2D2D"))
            holder.itemView.ivStatus.setBackgroundResource(R.drawable.ic_add_apply)
        }
        // The request is sent whatever the current label is, and success restyles only the view
        // without changing the model, so a later rebind restyles the row from the model's flags.
        holder.itemView.ivStatus.setOnClickListener {
            mContext.handler?.sendEmptyMessage(BaseActivity.START_LOADING)
            // On failure only the loading overlay is stopped, and the button keeps its previous
            // look.
            HttpRetro.req(HttpRetro.api.passFriend(model.friend_id.toString()), view = holder.itemView.ivStatus, error = {
                mContext.handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
            }) {
                mContext.handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
                holder.itemView.ivStatus.text = "已添加"
                holder.itemView.ivStatus.setBackgroundResource(0)
                holder.itemView.ivStatus.setTextColor(Color.parseColor("#B1B1B1"))
                ""
            }
        }
        holder.itemView.setOnClickListener {
            HttpRetro.req(HttpRetro.api.friend(model.friend_id.toString())) {

                var intent = Intent()
                // The server's current is_friend decides first, then the local is_pass flag;
                // otherwise the whole model goes as JSON to ApplyDetailActivity, which parses its
                // fields.
                if (it.data.is_friend == 1) {
                    intent.setClass(mContext, FriendDetailActivity::class.java)
                    intent.putExtra("activity_intent_single_data", it.data.friend_id.toString())
                }else if (model.is_pass==1){//添加成功
                    intent.setClass(mContext, ClientDetailActivity::class.java)
                    intent.putExtra("activity_intent_single_data", it.data.friend_id.toString())
                }else {
                    intent.setClass(mContext, ApplyDetailActivity::class.java)
                    intent.putExtra("activity_intent_single_data", Gson().toJson(model))
                }
                mContext.startActivity(intent)
                null
            }
        }
        holder.itemView.setOnLongClickListener {
            CustomDialog.showTipTwoDialog(mContext, "是否确认删除", "此操作将删除该申请记录") { dialog, view ->
                if (view.id == R.id.tv_dialog_pos) {
                    // On success the dialog is closed, the item at the position captured when this
                    // row was bound is removed, and the whole list is redrawn.
                    HttpRetro.req(HttpRetro.api.delApply(model.friend_id.toString()), view = holder.itemView) {
                        dialog.dismiss()
                        list .removeAt(position)
                        notifyDataSetChanged()
                        ""
                    }
                }
            }
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

}
