/*
 * Collapses the room's bottom bar on click. The full bar rl_bottom plays down_hide and the small
 * bar rl_bottom_small plays down_show, and both animations are started together. Each bar's
 * visibility is set in the callback passed to anim.
 */
package com.prirevio.chat.chat

import android.view.View
import android.widget.LinearLayout
import com.prirevio.chat.R

class RoomActivityBottomHideListener(
  private val activity: RoomActivity
): View.OnClickListener {

  override fun onClick(v: View) {
    activity.anim(
      activity.findViewById<LinearLayout>(R.id.rl_bottom),
      R.anim.down_hide
    ) {
      activity.findViewById<LinearLayout>(R.id.rl_bottom)
        .visibility = View.GONE
    }
    activity.anim(
      activity.findViewById<LinearLayout>(R.id.rl_bottom_small),
      R.anim.down_show
    ) {
      activity.findViewById<LinearLayout>(R.id.rl_bottom_small)
        .visibility = View.VISIBLE
    }
  }

}
