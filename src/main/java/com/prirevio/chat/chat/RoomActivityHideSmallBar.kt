/*
 * Function object that hides the small bottom bar rl_bottom_small, reaching the activity through
 * the given listener.
 */
package com.prirevio.chat.chat

import android.view.View
import android.widget.LinearLayout
import com.prirevio.chat.R

class RoomActivityHideSmallBar(
  private val listener: RoomActivityBottomShowListener
): () -> Unit {

  override fun invoke() {
    listener.activity.findViewById<LinearLayout>(R.id.rl_bottom_small)
      .visibility = View.GONE
  }
}
