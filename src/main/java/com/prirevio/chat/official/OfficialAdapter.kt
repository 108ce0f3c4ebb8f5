/*
 * Lists ArtistBean items in a RecyclerView. Each row shows a rounded main image, the title and a
 * formatted creation time, and a tap opens OfficialArtistActivity for that artist.
 */
package com.prirevio.chat.official

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.bean.ArtistBean
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.util.ActivityUtils
import kotlinx.android.synthetic.main.item_artist.view.*

class OfficialAdapter(private var mContext: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val list = mutableListOf<ArtistBean>()

    // Returns the backing list itself, so callers fill or change it directly and must notify the
    // adapter afterwards for rows to refresh.
    fun getList(): MutableList<ArtistBean> = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_artist, parent, false)) {}

    override fun getItemCount(): Int = list.size

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = list[position]
        GlideLoader.loadRound(holder.itemView, data.main_img, holder.itemView.ivImg)
        holder.itemView.tvContent.text = data.title
        holder.itemView.tvTime.text = ActivityUtils.showTime(data.create_at)
        holder.itemView.setOnClickListener {
            // The artist id is sent as a string under the activity_intent_single_data extra, so
            // the receiving screen must read a string extra.
            mContext.startActivity(Intent(mContext, OfficialArtistActivity::class.java).putExtra("activity_intent_single_data", data.artist_id.toString()))
        }
    }

}
