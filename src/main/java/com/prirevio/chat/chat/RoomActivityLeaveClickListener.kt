/*
 * Handles the leave button in a room. When adminId equals the user's own chat_id, a confirm dialog
 * decides whether the room is dismissed. Any other user sends leaveRoom with the room id and their
 * chat_id, then clears currentChatMessageId and finishes the activity after 500 ms. If self is
 * null and adminId is also null, the admin branch is taken.
 */
package com.prirevio.chat.chat

import android.view.View
import android.widget.Toast
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.CustomDialog

class RoomActivityLeaveClickListener(
  private val activity: RoomActivity
): View.OnClickListener {

  override fun onClick(v: View) {
    if (activity.adminId == activity.self?.chat_id) {
      CustomDialog.showCallOff(
        activity.mContext!!
      ) { alertDialog, view -> alertDialog.dismiss()
        // Either button closes the dialog, and only the positive one dismisses the room.
        if (view.id == R.id.tv_dialog_pos) {
          activity.adminDismiss()
        }
      }
    }
    else {
      // 普通用户离开, 向服务端请求退出房间。
      HttpRetro.req(
        HttpRetro.api.leaveRoom(
          mapOf(
            "gid" to activity.agentStr,
            "chat_id" to listOf(activity.self?.chat_id)
          )
        ),
        error = {
          BaseActivity.currentChatMessageId = 0L
          activity.handler?.postDelayed({ activity.finish() }, 500L)
        }
      ) {
        // On success a toast is also shown. The error handler does the same reset and delayed
        // finish without it.
        Toast.makeText(activity.mContext, "已退出", Toast.LENGTH_SHORT).show()
        BaseActivity.currentChatMessageId = 0L
        activity.handler?.postDelayed({ activity.finish() }, 500L)
        null
      }
    }
  }

}
