/*
 * Shows emoji images in a RecyclerView in one of two modes held in status. In add mode a
 * placeholder entry at index 0 shows an add icon, and clicking it calls addEmoji on the listener.
 * In manager mode each row shows a check icon, and a click toggles that item's id in selectList
 * and reports the selection size through clickEmoji. refreshData and setChangeStatus both edit the
 * same data list, and they insert or remove the placeholder at index 0 as the mode requires.
 */
package com.prirevio.chat.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prirevio.chat.R
import com.prirevio.core.bean.EmojiManagerBean

class EmojiManagerAdapter(private val mContext: Context, private var data: MutableList<EmojiManagerBean>? = ArrayList(), private var status: Int? = 0) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var STATUS_ADD = 0
    private val STATUS_MANAGER = 1
    var selectList: MutableSet<Int> = HashSet()
    private var listener: OnEmojiListener? = null

    fun setEmojiListener(listener: OnEmojiListener) {
        this.listener = listener
    }

    interface OnEmojiListener {
        fun clickEmoji(size: Int)
        fun addEmoji()
    }

    fun refreshData(datas: List<EmojiManagerBean>?, isFirst: Boolean) {
        if (isFirst) {
            data?.clear()
            if (status == STATUS_ADD) {
                // The placeholder is inserted only on a first load in add mode, and it is built
                // with the current time and an empty URL, before the new items are appended.
                data?.add(0, EmojiManagerBean(System.currentTimeMillis(), "", 0, 0))
            }
            selectList.clear()
        }
        if (datas != null) {
            data?.addAll(datas)
            // Items are sorted newest first by create_at, and only when the list has more than one
            // element.
            if (data != null && (data?.size ?: 0) > 1) {
                data?.sortByDescending { it.create_at }
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_emoji_manager, parent, false)) {}
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        if (status != null && status == STATUS_ADD) {
            itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.GONE
        } else if (status != null && status == STATUS_MANAGER) {
            itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
            // Selection is keyed by item id rather than by row position.
            if (selectList.contains(data!![position].id)) {
                itemView.findViewById<ImageView>(R.id.iv_check).setBackgroundResource(R.drawable.ic_icon_choose)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_check).setBackgroundResource(R.drawable.ic_icon_unchoose)
            }
        }

        if (status != null && status == STATUS_ADD && position == 0) {
            itemView.findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.emoji_add)
        } else {
            // When no URL is available, an empty string is passed to Glide.
            Glide.with(mContext).load(data?.get(position)?.emoji_url ?: "").into(itemView.findViewById<ImageView>(R.id.iv_emoji))
        }

        itemView.findViewById<ConstraintLayout>(R.id.cl_root).setOnClickListener {
            if (status != null && status == STATUS_ADD) {
                if (position == 0) {
                    listener?.addEmoji()
                }
            } else if (status != null && status == STATUS_MANAGER) {
                if (selectList.contains(data!![position].id)) {
                    selectList.remove(data!![position].id)
                } else {
                    selectList.add(data!![position].id)
                }
                // The listener receives the number of selected ids after the toggle, and only this
                // row is rebound so its check icon flips.
                listener?.clickEmoji(selectList.size)
                notifyItemChanged(position)
            }
        }
    }

    /**
     * 切换状态
     */
    fun setChangeStatus(isManager: Boolean) {
        // Entering manager mode drops index 0 because it is taken to be the placeholder. Leaving
        // manager mode clears the selection and restores the placeholder at the front.
        status = if (isManager) STATUS_MANAGER else STATUS_ADD //切换完之后状态
        if (isManager) {
            if (data?.isNotEmpty() == true) data?.removeAt(0)
        } else {
            selectList.clear()
            data?.add(0, EmojiManagerBean(System.currentTimeMillis(), "", 0, 0))
        }
        notifyDataSetChanged()
    }
}
