/*
 * A holder that keeps its adapter and parent; AreaAdapter does all the binding.
 */
package com.prirevio.chat.launch

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class AreaViewHolder(val adapter :AreaAdapter,val parent: ViewGroup,v:View):RecyclerView.ViewHolder(v) {

}
