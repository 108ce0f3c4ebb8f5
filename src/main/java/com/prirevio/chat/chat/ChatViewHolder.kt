/*
 * Wraps a chat list item view, keeping the adapter, view type and parent it belongs to.
 */
package com.prirevio.chat.chat

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class ChatViewHolder
constructor(
    private val adapter: BaseChatAdapter, private val viewType: Int,
    private val parent: ViewGroup,
    view: View
) :
    RecyclerView.ViewHolder(view)
