/*
 * Shows the waiting screen of a video call. The switch button and tip text are set according to
 * whether the call is outgoing or incoming. Tapping the button sends a "switch" click to
 * SingleChatService. The friend's avatar and name are filled in when a friend is set, and the
 * loading animation is started.
 */
package com.prirevio.chat.chat.rtc

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseFragment
import com.prirevio.core.glide.GlideLoader

class VideoWaitFragment : BaseFragment() {

    override fun onFirstView() {
        super.onFirstView()

        // Any other status leaves the layout's default texts.
        if (currentStatus == RtcCallType.STATUS_SEND_VIDEO) {
            requireView().findViewById<Button>(R.id.switchV).text = "转成语音通话"
            requireView().findViewById<TextView>(R.id.tipV).text = "正在等待对方接受邀请"
        } else if (currentStatus == RtcCallType.STATUS_RECV_VIDEO) {
            requireView().findViewById<Button>(R.id.switchV).text = "转成语音接听"
            requireView().findViewById<TextView>(R.id.tipV).text = "邀请你进行语音通话"
        }

        requireView().findViewById<Button>(R.id.switchV).setOnClickListener {
            SingleChatService.click(mContext!!, "switch")
        }

        // When friend is null, the avatar and name are left unset.
        SingleChatService.friend?.apply {
            GlideLoader.loadRound(mContext, avatar, requireView().findViewById<ImageView>(R.id.avatarV))
            requireView().findViewById<TextView>(R.id.nameV).text = newName
        }
        (requireView().findViewById<View>(R.id.loadV).background as AnimationDrawable).start()

    }


    override fun bindView(): Int {
        return R.layout.fragment_video_wait
    }
}
