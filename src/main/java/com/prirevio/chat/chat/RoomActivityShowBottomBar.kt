/*
 * Function object that makes the full bottom bar rl_bottom visible, reaching the activity through
 * the given listener.
 */
package com.prirevio.chat.chat

import android.view.View
import android.widget.LinearLayout
import com.prirevio.chat.R

class RoomActivityShowBottomBar(
  private val listener: RoomActivityBottomShowListener
): () -> Unit {

  override fun invoke() {
    listener.activity.findViewById<LinearLayout>(R.id.rl_bottom)
      .visibility = View.VISIBLE
  }
}
