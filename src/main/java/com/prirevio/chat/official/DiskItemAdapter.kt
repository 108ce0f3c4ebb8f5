/*
 * Binds DiskData rows in a mode chosen by type: 1 shows only icon, name and size; 2 turns ivDel
 * into a checkbox whose toggles, like selOrNot, report the selected count through countListener;
 * any other value shows either ivDel or a state text worked out from done against size. In that
 * last mode a tap on ivDel drops the row when delete accepts its path.
 */
package com.prirevio.chat.official

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prirevio.chat.R
import com.prirevio.core.base.BaseAdapter
import com.prirevio.core.bean.DiskData

class DiskItemAdapter(private val type: Int) :
    BaseAdapter<DiskData>(R.layout.item_disk, null) {
    /**
     * Gets the selected count in mode 2 and the removed row's position on delete; when null,
     * nothing is reported.
     */
    private  var countListener:((Int)->Unit)? = null
    fun setCountListener(countListener : ((Int)->Unit)?=null){
        this.countListener = countListener
    }
    /**
     * The click listener is reattached on each bind and reads adapterPosition at tap time, not the
     * bound position, so it follows rows shifted by earlier removals; NO_POSITION drops the tap.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.findViewById<ImageView>(R.id.ivDel).setOnClickListener {
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val data = list[pos]
            if (type == 2){
                data.isSelected  = !data.isSelected
                countListener?.invoke(list.count { it.isSelected })
                notifyDataSetChanged()
            }else{
                if(delete(data.path)){
                    countListener?.invoke(holder.adapterPosition)
                    // adapterPosition still gives the old index here, since notifyItemRemoved runs
                    // only after removeAt.
                    list.removeAt(holder.adapterPosition)
                    notifyItemRemoved(holder.adapterPosition)
                }
            }
        }
    }

    fun selOrNot(){
        // If any row is unselected all become selected, otherwise all are cleared; 3 of 5 selected
        // reports 5, 5 of 5 reports 0, and an empty list (0 equals 0) reports 0.
        val isSel = list.count { it.isSelected } != itemCount
        list.forEach {
            it.isSelected = isSel
        }
        notifyDataSetChanged()
        countListener?.invoke(if(isSel)itemCount else 0)
    }

    override fun onBindView(view: View, position: Int) {
        view.findViewById<ImageView>(R.id.ivImg).setImageResource(type(list[position].type))
        view.findViewById<TextView>(R.id.tvName).text = list[position].name
        view.findViewById<TextView>(R.id.tvSize).text = size(list[position].size)
        if(type == 1){
            view.findViewById<ImageView>(R.id.ivDel).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvState).visibility = View.GONE
        }else if (type == 2){
            view.findViewById<ImageView>(R.id.ivDel).visibility = View.VISIBLE
            if(list[position].isSelected){
                view.findViewById<ImageView>(R.id.ivDel).setImageResource(R.drawable.ic_icon_choose_black)
            }else{
                view.findViewById<ImageView>(R.id.ivDel).setImageResource(R.drawable.ic_icon_unchoose)
            }
            view.findViewById<ImageView>(R.id.ivDel).isSelected
            view.findViewById<TextView>(R.id.tvState).visibility = View.GONE
        }else{
            // Branches are tried in order: -1 shows ivDel, 0 is not uploaded, done equal to size
            // is uploaded, -2 is failed and any other value shows progress; a zero-size file with
            // done 0 therefore shows 未上传.
            when(list[position].done){
                -1L ->{
                    view.findViewById<ImageView>(R.id.ivDel).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvState).visibility = View.GONE
                }
                0L ->{
                    view.findViewById<ImageView>(R.id.ivDel).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvState).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvState).setTextColor(Color.parseColor("#D8D8D8"))
                    view.findViewById<TextView>(R.id.tvState).text = "未上传"
                }
                list[position].size->{ //已完成
                    view.findViewById<ImageView>(R.id.ivDel).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvState).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvState).setTextColor(Color.parseColor("#D8D8D8"))
                    view.findViewById<TextView>(R.id.tvState).text = "已上传"
                }
                -2L ->{
                    view.findViewById<ImageView>(R.id.ivDel).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvState).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvState).setTextColor(Color.parseColor("#FC4443"))
                    view.findViewById<TextView>(R.id.tvState).text = "上传失败"
                }
                else ->{
                    view.findViewById<ImageView>(R.id.ivDel).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvState).visibility = View.VISIBLE
                    // Long arithmetic multiplied before dividing and truncated: done 2500 of size
                    // 10000 gives 25%.
                    view.findViewById<TextView>(R.id.tvState).text = "上传中 ${list[position].done * 100 / list[position].size}%"
                    view.findViewById<TextView>(R.id.tvState).setTextColor(Color.parseColor("#0085FF"))
                }
            }
        }

    }
}
