/*
 * Binds a list of FriendModel contacts into rows showing an avatar, display name, mobile number,
 * an add button and an initial-letter header. The display name is the map entry for the row's
 * mobile number, falling back to newName. Letter headers depend on neighbouring items, so the
 * caller's list should keep items with the same first character together. The button opens
 * RemarkActivity for non-friends, while tapping the row hands off to
 * ActivityUtils.goPageByRelation.
 */
package com.prirevio.chat.contact

import android.content.Intent
import android.graphics.Color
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
import com.prirevio.core.util.DisplayUtils

import java.util.ArrayList
import java.util.Locale

/**
 * map is keyed by mobile number; its values override the model's newName as the shown name.
 */
class ContactPhoneAdapter(private var mContext: FragmentActivity, private val map: Map<String, String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemCount reads this list directly, so the caller must notify the adapter after replacing
     * or changing it.
     */
    var list : MutableList<FriendModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent means the root's layout_* attributes from item_contact are
        // not applied.
        return object :RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact,null, false)){

        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        viewHolder.apply {
            GlideLoader.loadRound(itemView,item.avatar, itemView.findViewById(R.id.ivAvatar))
            var nick = item.newName
            // The name is capped at 128dp converted to pixels, with 256 used only if the
            // conversion yields null.
            itemView.findViewById<TextView>(R.id.tvNick).maxWidth = DisplayUtils.dip2px(128f) ?: 256

            // This overridden name also feeds the header letter computed below.
            nick = map[item.mobile] ?: nick
            itemView.findViewById<TextView>(R.id.tvNick).text = nick
            itemView.findViewById<TextView>(R.id.tvMobile).text = "(${item.mobile})"
            itemView.findViewById<TextView>(R.id.btnAdd).visibility = View.VISIBLE

            // Only is_friend == 1 counts as added; any other value shows the add button.
            if (item.is_friend==1){
                itemView.findViewById<TextView>(R.id.btnAdd).text = "已添加"
                itemView.findViewById<TextView>(R.id.btnAdd).setBackgroundResource(0)
                itemView.findViewById<TextView>(R.id.btnAdd).setTextColor(Color.parseColor("#B1B1B1"))
                itemView.findViewById<TextView>(R.id.btnAdd).setOnClickListener(null)
                itemView.findViewById<TextView>(R.id.btnAdd).isClickable = false
            } else {
                itemView.findViewById<TextView>(R.id.btnAdd).text = "添加"
                itemView.findViewById<TextView>(R.id.btnAdd).setTextColor(Color.parseColor("#2D2D2D"))
                itemView.findViewById<TextView>(R.id.btnAdd).setBackgroundResource(R.drawable.ic_add_apply)

                // Only rows that are not yet friends get this listener; for friend rows the button
                // has any listener left from a recycled row cleared above.
                itemView.findViewById<TextView>(R.id.btnAdd).setOnClickListener {
                    mContext.startActivity(
                        Intent(mContext, RemarkActivity::class.java).putExtra("activity_intent_single_data", item.friend_id.toString())
                            .putExtra("from","1")
                            .putExtra("display_phone",item.mobile)
                    )
                }
            }

            itemView.setOnClickListener {
                ActivityUtils.goPageByRelation(mContext, item,"1",item.mobile)
            }


            val firstChar = DataUtils.firstChat(nick)

            // Header views are reset on every bind because recycled rows may still have them
            // hidden from an earlier position.
            itemView.findViewById<TextView>(R.id.tvChar).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.v1).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.v2).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvChar).text = firstChar!!.toUpperCase(Locale.CHINA)

            // Only the first item of each initial-letter group shows the letter header
            if (position>0){
                val lastFirstChar = list[position-1].firstChar
                if (lastFirstChar == firstChar){
                    itemView.findViewById<TextView>(R.id.tvChar).visibility = View.GONE
                    itemView.findViewById<View>(R.id.v1).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.v2).visibility = View.VISIBLE
                }
            }
        }
    }



}
