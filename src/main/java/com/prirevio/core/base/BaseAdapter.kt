/*
 * Backs a RecyclerView with one item layout and its own mutable list: subclasses fill each row in
 * onBindView, setClick sets one shared row-click callback, and refreshData replaces or appends
 * items.
 */
package com.prirevio.core.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>(private val layoutId: Int, data: List<T>? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds copies of the constructor items; getItemCount and refreshData both work on this list.
     */
    var list: MutableList<T> = mutableListOf()
    private var currentClick: ((View, Int) -> Unit)? = null

    init {
        data?.let { list.addAll(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(layoutId, parent,
            false)){}

    override fun getItemCount(): Int = list.size


    abstract fun onBindView(view: View, position: Int)

    fun setClick(click: (View, Int) -> Unit) {
        currentClick = click
    }

    /**
     * The listener reads adapterPosition and currentClick at tap time, so a moved row reports its
     * current index.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       holder.itemView.apply {
           onBindView(this, position)
           setOnClickListener {
               currentClick?.invoke(holder.itemView, holder.adapterPosition)}
       }
    }


    /**
     * With needClear false, items are appended: 3 items plus 2 gives 5. With needClear true and
     * null newData, the list ends up empty.
     */
    fun refreshData(newData: List<T>?, needClear: Boolean) {
        if (needClear)
            list.clear()
        newData?.let { list.addAll(it) }
        notifyDataSetChanged()
    }
}
