/*
 * Callback contract for handling a MessageModel's text view or avatar in a RecyclerView row.
 */
package com.prirevio.chat.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.core.sql.MessageModel

interface OnAvatarHandle {
    fun onTextBack(item: MessageModel, view: View?)
    fun handleAvatar(item: MessageModel, holder: RecyclerView.ViewHolder)
}
