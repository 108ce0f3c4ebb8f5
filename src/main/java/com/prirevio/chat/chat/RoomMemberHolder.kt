/*
 * Plain ViewHolder for one room member avatar that also keeps its parent view.
 */
package com.prirevio.chat.chat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

internal class RoomMemberHolder(val parent: ViewGroup, itemView: View) : RecyclerView.ViewHolder(itemView) {

}
