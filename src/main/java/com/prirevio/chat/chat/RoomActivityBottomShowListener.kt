/*
 * Starts the hide animation of the small bottom bar and the show animation of the full bottom bar
 * on one click. Each animation runs its own completion action when it ends, and both completion
 * actions receive this listener.
 */
package com.prirevio.chat.chat

import android.view.View
import android.widget.LinearLayout
import com.prirevio.chat.R

/**
 * Swaps the small bottom bar for the full bottom bar; both animations start together, each with
 * its own completion action.
 */
class RoomActivityBottomShowListener(val activity: RoomActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // 隐藏底部小操作栏
        val bottomSmallLayout: LinearLayout = activity.findViewById(R.id.rl_bottom_small)
        activity.anim(bottomSmallLayout, R.anim.up_hide, RoomActivityHideSmallBar(this))

        // 显示底部操作栏
        val bottomLayout: LinearLayout = activity.findViewById(R.id.rl_bottom)
        activity.anim(bottomLayout, R.anim.up_show, RoomActivityShowBottomBar(this))
    }

}
