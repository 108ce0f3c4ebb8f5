/*
 * Fills the default emoji grid from EmojiUtils.emojiBeanList. Tapping a cell inserts that emoji
 * into the etChat input of the activity held by the RadioClickListener.
 */
package com.prirevio.chat.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.util.EmojiUtils

class EmojiGridAdapter(private val radio: RadioClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_emoji, parent, false)) {}
    }

    override fun getItemCount(): Int {
        return EmojiUtils.emojiBeanList.size()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<ImageView>(R.id.ivImg)
                .setImageResource(
                        EmojiUtils.emojiBeanList[position + 1].resIdLarge
                )
        holder.itemView.setOnClickListener {
            EmojiUtils.addFaceToEditText(
                    radio.activity.mContext!!,
                    radio.activity.findViewById<EditText>(R.id.etChat),
                    holder.adapterPosition + 1
            )
        }
    }
}
