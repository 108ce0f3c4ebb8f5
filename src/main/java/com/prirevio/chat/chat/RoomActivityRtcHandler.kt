/*
 * Reacts to RTC engine callbacks by updating the room's member tiles. Each override calls the base
 * handler first, then does its view work inside runOnUiThread. Members are found in activity.data
 * by uid converted to Long. A join from an unknown uid fetches the room member list and assigns
 * the next free tile. Mute callbacks switch a tile between video, avatar and waiting overlay.
 * First-decoded events are handed to runnables defined on RoomActivity.
 */
package com.prirevio.chat.chat

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import com.prirevio.chat.R
import com.prirevio.chat.chat.rtc.RtcHandler
import com.prirevio.core.bean.RoomMemberBean
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro

open class RoomActivityRtcHandler(
  val activity: RoomActivity
): RtcHandler() {

  override fun onUserJoined(uid: Int, elapsed: Int) {
    super.onUserJoined(uid, elapsed)
    activity.runOnUiThread {
      val member = activity.data.find { it.id == uid.toLong() }
      if (member == null) {
        // 这里做一次接口请求，查询房间成员并渲染。
        HttpRetro.req(HttpRetro.api.room(activity.agentStr!!)) {
          val items = it.data
          // Collects the ids already shown, then picks the last server member missing from them,
          // which is not checked against uid. Example: shown ids [1, 2] and server ids [1, 2, 5,
          // 7] pick 7.
          activity.data.map {
            it.id
          }.run {
            val find = items?.findLast { !contains(it.id) }
            find?.run {
              // Tiles v1 to v9 are indexed by the current member count, so data.size must be below
              // 9 for this lookup.
              val rtcView = listOf<View>(
                activity.findViewById(R.id.v1),
                activity.findViewById(R.id.v2),
                activity.findViewById(R.id.v3),
                activity.findViewById(R.id.v4),
                activity.findViewById(R.id.v5),
                activity.findViewById(R.id.v6),
                activity.findViewById(R.id.v7),
                activity.findViewById(R.id.v8),
                activity.findViewById(R.id.v9),
              )[activity.data.size]

              // The member is added before rankViews runs, so the new tile is part of the ranking.
              activity.data.add(RoomMemberBean(id, detail, rtcView))
              rtcView.visibility = View.VISIBLE
              val avatar = detail.user_info.avatar
              GlideLoader.loadNormal(activity.mContext, avatar, rtcView.findViewById<ImageView>(R.id.ivAvatar))
              rtcView.findViewById<ImageView>(R.id.load)
                .run {
                  (background as AnimationDrawable?)?.apply {
                    start()
                  }
                }
              activity.rankViews()
            }
          }
          null
        }
      } else {
        // For a member who already has a tile, the video and waiting overlay are hidden and the
        // avatar is shown.
        member.view?.findViewById<FrameLayout>(R.id.remoteView)?.visibility = View.GONE
        member.view?.findViewById<FrameLayout>(R.id.fl_wait)?.visibility = View.GONE
        member.view?.findViewById<ImageView>(R.id.ivAvatar)?.visibility = View.VISIBLE
      }
    }
  }

  // 当远端用户离开当前频道时，会收到此回调。
  override fun onUserOffline(uid: Int, reason: Int) {
    super.onUserOffline(uid, reason)
    activity.runOnUiThread {
      activity.userQuit(uid.toLong())
    }
  }

  override fun onUserMuteVideo(uid: Int, muted: Boolean) {
    super.onUserMuteVideo(uid, muted)
    activity.runOnUiThread {
      val member = activity.data.find { it.id == uid.toLong() }
      member?.run {
        view?.findViewById<FrameLayout>(R.id.fl_wait)
          ?.visibility = View.GONE
        // When muted, remoteView is hidden and the avatar is shown. When unmuted, this is
        // reversed.
        view?.findViewById<FrameLayout>(R.id.remoteView)
          ?.visibility = if(muted) View.GONE else View.VISIBLE
        view?.findViewById<ImageView>(R.id.ivAvatar)
          ?.visibility = if(!muted) View.GONE else View.VISIBLE
      }
    }
  }

  override fun onUserMuteAudio(uid: Int, muted: Boolean) {
    super.onUserMuteAudio(uid, muted)
    activity.runOnUiThread {
      activity.data.find { it.id == uid.toLong() }?.run {
        view?.findViewById<FrameLayout>(R.id.fl_wait)
          ?.visibility = View.GONE
        // A checked cbMulti means the member's audio is not muted.
        view?.findViewById<CheckBox>(R.id.cbMulti)?.isChecked = !muted
      }
    }
  }

  override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
    super.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
    activity.runOnUiThread(RoomActivity.RemoteVideoDecodedRunnable(this, uid))
  }

  override fun onFirstRemoteAudioDecoded(uid: Int, elapsed: Int) {
    super.onFirstRemoteAudioDecoded(uid, elapsed)
    activity.runOnUiThread(
      RoomActivity.RemoteAudioDecodedRunnable(this, uid)
    )
  }

}
