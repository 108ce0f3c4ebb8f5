/*
 * Shows the stage held in the shared currentStatus. refresh picks a top fragment for video and a
 * function fragment for the stage, sets the status text and swaps the fragments in; with no call,
 * it finishes the screen instead. refresh runs on start and on every new intent, and it does
 * nothing when the stage matches the one last shown. The companion holder marks which screen owns
 * SingleChatService.listeners, so only that screen clears them when it finishes. The float window
 * is hidden on resume and shown again on pause while a call remains.
 */
package com.prirevio.chat.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.yhao.floatwindow.FloatWindow
import com.prirevio.chat.R
import com.prirevio.chat.chat.rtc.FuncRecvFragment
import com.prirevio.chat.chat.rtc.FuncStartFragment
import com.prirevio.chat.chat.rtc.FuncVideoFragment
import com.prirevio.chat.chat.rtc.FuncVoiceFragment
import com.prirevio.chat.chat.rtc.RtcCallType
import com.prirevio.chat.chat.rtc.SingleChatService
import com.prirevio.chat.chat.rtc.VideoCallFragment
import com.prirevio.chat.chat.rtc.VideoWaitFragment
import com.prirevio.chat.chat.rtc.currentStatus
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader

/**
 * The call screen: shows the fragments of the current call state (extra "message" is the id of
 * the call's RTCMsg). SingleChatService starts it again whenever the state changes.
 */
open class SingleRTCActivity : BaseActivity() {

    companion object {
        /** The call screen whose fragments added the remote video listeners. */
        private var holder: SingleRTCActivity? = null
    }

    /**
     * The stage last laid out by refresh. It is null on a new screen, so the first refresh always
     * builds the fragments.
     */
    private var shown: RtcCallType? = null

    override fun bindLayout(): Int {
        return R.layout.activity_single_rtc
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        SingleChatService.friend?.let {
            GlideLoader.loadRound(this, it.avatar, findViewById<ImageView>(R.id.ivAvatar))
            findViewById<TextView>(R.id.tvName).text = it.newName
        }
    }

    override fun doBusiness() {
        refresh()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refresh()
    }

    /**
     * The float window stays away while this screen is in front; remote video comes back here.
     */
    override fun onResume() {
        super.onResume()
        FloatWindow.get()?.hide()
        // Listeners are replayed only in a connected video call and only when viewState[4] is
        // nonzero. They receive that value and the channel id, which is null without a channel.
        if (currentStatus == RtcCallType.STATUS_CONN_VIDEO && SingleChatService.viewState[4] != 0) {
            SingleChatService.listeners.forEach { it(SingleChatService.viewState[4], SingleChatService.channel?.channelId()) }
        }
    }

    override fun onPause() {
        super.onPause()
        if (currentStatus != RtcCallType.NO_CALL) FloatWindow.get()?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // the video fragment's remote listener goes with it, unless a newer call screen holds the listeners
        if (isFinishing && holder == this) {
            SingleChatService.listeners.clear()
            holder = null
        }
    }

    open fun refresh() {
        if (currentStatus == RtcCallType.NO_CALL) {
            finish()
            return
        }
        // Example: a new intent while still in STATUS_CONN_VIDEO returns here, so the running
        // fragments keep their state.
        if (currentStatus == shown) return
        shown = currentStatus
        val video = currentStatus.tt == "video"
        val top: Fragment? = when {
            // A video call at stage 3 gets the call view and at stages 1 and 2 the waiting view; a
            // voice call gets no top fragment.
            video && currentStatus.ss == 3 -> VideoCallFragment()
            video -> VideoWaitFragment()
            else -> null
        }
        // Stage 1 uses the outgoing controls and stage 2 the incoming ones. Stage 3 uses the
        // in-call controls for video or voice.
        val func: Fragment = when (currentStatus.ss) {
            1 -> FuncStartFragment()
            2 -> FuncRecvFragment()
            else -> if (video) FuncVideoFragment() else FuncVoiceFragment()
        }
        // ll_voice shows only when there is no top fragment, that is, for voice calls.
        findViewById<View>(R.id.ll_voice).visibility = if (top == null) View.VISIBLE else View.GONE
        // Looked up as nullable, so a layout without tvTime skips this step.
        findViewById<View?>(R.id.tvTime)?.visibility = if (currentStatus.ss == 3) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.statusV).text = when (currentStatus.ss) {
            1 -> "正在等待对方接受邀请"
            2 -> if (video) "邀请你进行视频通话" else "邀请你进行语音通话"
            else -> if (video) "视频通话中" else "语音通话中"
        }
        // Old listeners are dropped before the new fragments add theirs, and holder is moved here
        // so that only this screen's onDestroy clears them.
        SingleChatService.listeners.clear()
        holder = this
        // A leftover top fragment is removed when switching to voice. commitAllowingStateLoss
        // still commits when refresh runs from onNewIntent after the state has been saved.
        supportFragmentManager.beginTransaction().apply {
            if (top != null) replace(R.id.fl_top, top)
            else supportFragmentManager.findFragmentById(R.id.fl_top)?.let { remove(it) }
            replace(R.id.fl_func, func)
        }.commitAllowingStateLoss()
    }
}
