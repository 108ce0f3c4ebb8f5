/*
 * Wraps one inflated member row; the adapter binds it by looking up views through itemView.
 */
package com.prirevio.chat.chat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class GroupMemberViewHolder(
    private val adapter: GroupMemberAdapter,
    private val parent: ViewGroup,
    view: View) : RecyclerView.ViewHolder(view) {
}
