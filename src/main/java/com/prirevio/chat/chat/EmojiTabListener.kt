/*
 * Switches the emoji panel to the custom-emoji tab and, on the first successful load, fetches the
 * user's custom emoji list from the server into rv_custom_emoji. The shared Ref.BooleanRef flag is
 * cleared only in the success callback, so after a failed request the next tab click requests
 * again. After a success, clicks only toggle visibility. The adapter built here puts an "add" cell
 * first that opens EmojiManagerActivity. Every other cell sends its emoji URL as an Emoji message
 * through the activity's adapter.
 */
package com.prirevio.chat.chat

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prirevio.chat.R
import com.prirevio.core.bean.EmojiManagerBean
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.MessageType
import com.prirevio.core.view.rv.GridRecyclerView
import kotlin.jvm.internal.Ref

class EmojiTabListener(private val withView: View, private val isFirstLoadEmoji: Ref.BooleanRef, private val radio: RadioClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        withView.findViewById<TextView>(R.id.tv_emoji_title).text = "自定义表情"
        withView.findViewById<ImageView>(R.id.iv_custom_emoji).setBackgroundResource(R.drawable.shape_bg_fff_bottom)
        withView.findViewById<ImageView>(R.id.iv_emoji).setBackgroundColor(0)
        withView.findViewById<GridRecyclerView>(R.id.rv_custom_emoji).visibility = View.VISIBLE
        withView.findViewById<RecyclerView>(R.id.rv_emoji).visibility = View.GONE
        // The flag is only read here and cleared on success; the empty error handler leaves it
        // set.
        if (isFirstLoadEmoji.element) {
            HttpRetro.req(HttpRetro.api.emojiList("1"), error = {}) {
                isFirstLoadEmoji.element = false
                val list = mutableListOf<EmojiManagerBean>()
                // The "add" entry carries the current time so the newest-first sort keeps it at the top
                list.add(EmojiManagerBean(System.currentTimeMillis(), "", 0, 0))
                it.data?.run {
                    list.addAll(this)
                }
                // Sorting is skipped when only the add entry exists. Descending create_at keeps
                // that entry at index 0, which onBindViewHolder treats specially.
                if (list.size > 1) {
                    list.sortWith(Comparator { o1, o2 -> compareValues(o2.create_at, o1.create_at) })
                }
                withView.findViewById<GridRecyclerView>(R.id.rv_custom_emoji).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_emoji, parent, false)) {}
                    }

                    override fun getItemCount(): Int {
                        return list.size
                    }

                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                        holder.itemView.run {
                            // Position 0 is the add cell, and its click opens the emoji manager
                            // instead of sending anything.
                            if (position == 0) {
                                findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.emoji_add)
                                findViewById<ConstraintLayout>(R.id.cl_root).setOnClickListener {
                                    radio.activity.startActivity(Intent(radio.activity.mContext!!, EmojiManagerActivity::class.java))
                                }
                            } else {
                                // Each bind sets a fresh click listener, replacing the one left
                                // from the view's previous position when the holder is recycled.
                                Glide.with(radio.activity.mContext!!).load(list.get(position).emoji_url).into(findViewById<ImageView>(R.id.iv_emoji))
                                findViewById<ConstraintLayout>(R.id.cl_root).setOnClickListener {
                                    // Puts list[position]'s emoji_url as "content" into the JSON
                                    // from createJSON() and sends it; the result callback does
                                    // nothing.
                                    radio.activity.mAdapter.sendMessage(MessageType.Emoji, radio.activity.createJSON().put("content", list.get(position).emoji_url)) {}
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
