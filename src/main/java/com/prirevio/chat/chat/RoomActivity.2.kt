package com.prirevio.chat.chat

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.RoomMemberBean
import com.prirevio.core.bean.StateBean
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.sql.UserModel
import com.prirevio.core.tcp.ChatSender
import com.prirevio.core.tcp.OnTcpWriteListener
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

class RoomActivity : BaseActivity() {
    var mRtcEngine: RtcEngine? = null
    var self: UserModel? = null
    override fun bindLayout(): Int = R.layout.activity_room
    private var task: TimerTask? = null
    var time = 0
    val data = mutableListOf<RoomMemberBean>()
    var adminId: Long? = 0
    override fun initData(bundle: Bundle?) {
        self = MyApplication.getSelf()
        onRoom = {
            startTime()
        }
        try {
            mRtcEngine = RtcEngine.create(mContext, getString(R.string.agora_app_id), object : IRtcEngineEventHandler() {
                // The avatar is hidden once the first remote frame is decoded, so a user without
                // video keeps showing the avatar.
                override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
                    val id = uid.toLong()
                    val theOne = data.firstOrNull { it.id == id }
                    if (theOne != null) {
                        val root = theOne.view?.findViewById<ImageView>(R.id.ivAvatar)
                        if (root != null) {
                            root.visibility = View.GONE
                        }
                    }
                }

                override fun onUserOffline(uid: Int, reason: Int) {
                    userQuit(uid.toLong())
                }
            })
            // Volumes above 100 amplify the signal; both are set before video is enabled.
            mRtcEngine!!.adjustRecordingSignalVolume(120)
            mRtcEngine!!.adjustPlaybackSignalVolume(120)
            mRtcEngine!!.setVideoEncoderConfiguration(
                VideoEncoderConfiguration(VideoEncoderConfiguration.VD_240x240, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    VideoEncoderConfiguration.STANDARD_BITRATE, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT)
            )
            mRtcEngine!!.enableVideo()
            // Video is enabled so remote streams decode, but the own stream stays muted until the
            // user turns it on.
            mRtcEngine!!.muteLocalVideoStream(true)
        } catch (e: Exception) {
            Log.e("", Log.getStackTraceString(e))
            // Without an engine the activity cannot work, so setup failure is rethrown to crash
            // instead of running with a null engine.
            throw RuntimeException("NEED TO check rtc sdk init fatal error\n " + e.message)
        }
    }
    
    /**
     * uid 离开房间 把最后一个成员的数据挪到离开者的位置
     * 如果只剩一个数据 则判断自己是不是房主 如果是则解散房间 如果不是 则关闭页面
     */
    fun userQuit(id: Long) {
        Log.d("userQuit", "" + id + data.size)
        // Callbacks from the RTC engine and the expiry thread can arrive after the activity starts
        // finishing; touching views then is skipped.
        if (isFinishing || isDestroyed) return
        val bean = data.firstOrNull { it.id == id }
        if (bean != null) {
            // The last entry is removed no matter who left; the leaver's slot is refilled below,
            // so the grid only ever shrinks from the end.
            val theLast = data.last()
            theLast.view?.visibility = View.GONE
            data.remove(theLast)
            rankViews()
            // Index is taken after the last entry was removed, so when the leaver was itself the
            // last entry this is -1 and the slot is simply hidden; index 0 is also skipped, so the
            // first entry never takes over another member's data.
            val theTopIndex = data.indexOf(bean)
            if (theTopIndex > 0) {
                // The leaver's slot keeps its view but takes over the id and detail of the former
                // last member, so the occupied views stay contiguous from v1 onward.
                bean.id = theLast.id
                bean.detail = theLast.detail
                GlideLoader.loadNormal(mContext, bean.detail!!.user_info!!.avatar, bean.view?.findViewById(R.id.ivAvatar))
                (bean.view?.findViewById<ImageView>(R.id.load)?.background as AnimationDrawable?)?.start()
                // Copying visibility from the moved member's view keeps its waiting, video or
                // avatar state; when that view is absent the slot falls back to GONE.
                bean.view?.findViewById<FrameLayout>(R.id.fl_wait)?.visibility = theLast.view?.findViewById<FrameLayout>(R.id.fl_wait)?.visibility ?: View.GONE
                bean.view?.findViewById<FrameLayout>(R.id.remoteView)?.visibility = theLast.view?.findViewById<FrameLayout>(R.id.remoteView)?.visibility ?: View.GONE
                bean.view?.findViewById<ImageView>(R.id.ivAvatar)?.visibility = theLast.view?.findViewById<ImageView>(R.id.ivAvatar)?.visibility ?: View.GONE
                // The slot is emptied before the moved member's renderer is re-parented into it,
                // because a view can have only one parent.
                bean.view?.findViewById<FrameLayout>(R.id.remoteView)?.removeAllViews()
                val surfaceView = theLast.view?.findViewById<FrameLayout>(R.id.remoteView)
                if ((surfaceView?.childCount ?: 0) > 0) {
                    val childAt = surfaceView?.getChildAt(0)
                    surfaceView?.removeView(childAt)
                    bean.view?.findViewById<FrameLayout>(R.id.remoteView)?.addView(childAt)
                }
            }
            // Forces the grid to re-measure after the rows and weights above changed.
            findViewById<LinearLayout>(R.id.llTotal).requestLayout()
        }
        // With fewer than two entries left the call is over: the admin dismisses the room through
        // the server, anyone else just leaves after 500 ms.
        if (data.size < 2) {
            if (adminId == self?.chat_id) {
                adminDismiss()
            } else {
                setCurrentChatMessageId(0)
                handler?.postDelayed({ finish() }, 500)
            }
        }
    }
    
    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        findViewById<LinearLayout>(R.id.rl_bottom).setOnClickListener {
            findViewById<LinearLayout>(R.id.rl_bottom_small).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_bottom).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.rl_bottom_small).setOnClickListener {
            findViewById<LinearLayout>(R.id.rl_bottom_small).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rl_bottom).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.btn_close_camera).setOnClickListener {
            val w = data.firstOrNull { it.id == self?.chat_id }
            if (w != null) {
                w.view?.findViewById<FrameLayout>(R.id.remoteView)?.visibility = View.GONE
                w.view?.findViewById<ImageView>(R.id.ivAvatar)?.visibility = View.VISIBLE
                w.view?.findViewById<CheckBox>(R.id.cbVideo)?.isChecked = false
            }
            mRtcEngine?.switchCamera()
        }
        listOf(
            findViewById<ImageView>(R.id.iv_silence),
            findViewById<ImageView>(R.id.iv_silence_s)
        ).forEach {
            it.setOnClickListener{
                // The tag on iv_silence_s holds the mute state for both buttons, so both icons and
                // the label are always updated together.
                if (findViewById<ImageView>(R.id.iv_silence_s).tag == "off") {
                    findViewById<ImageView>(R.id.iv_silence_s).tag = "on"
                    findViewById<ImageView>(R.id.iv_silence).setImageResource(R.drawable.silence_on)
                    findViewById<ImageView>(R.id.iv_silence_s).setImageResource(R.drawable.silence_on)
                    findViewById<TextView>(R.id.tv_silence).setTextColor(Color.parseColor("#FFFFFF"))
                    mRtcEngine?.muteLocalAudioStream(true)
                    // The own tile's cbMulti mirrors the mic state: unchecked while muted.
                    data.firstOrNull{ it.id == self?.chat_id }?.view?.findViewById<CheckBox>(R.id.cbMulti)?.isChecked = false
                } else {
                    findViewById<ImageView>(R.id.iv_silence_s).tag = "off"
                    findViewById<ImageView>(R.id.iv_silence).setImageResource(R.drawable.silence_off)
                    findViewById<ImageView>(R.id.iv_silence_s).setImageResource(R.drawable.silence_off)
                    findViewById<TextView>(R.id.tv_silence).setTextColor(Color.parseColor("#99FFFFFF"))
                    mRtcEngine?.muteLocalAudioStream(false)
                    data.firstOrNull{ it.id == self?.chat_id }?.view?.findViewById<CheckBox>(R.id.cbMulti)?.isChecked = true
                }
            }
        }
        listOf(
            findViewById<ImageView>(R.id.iv_cancel),
            findViewById<ImageView>(R.id.iv_cancel_s)
        ).forEach {
            it.setOnClickListener {
                // Both branches send a quit message before leaving, except the admin of a room
                // with fewer than two members, who dismisses it instead.
                if (data.size < 2) {
                    if (adminId == self?.chat_id) {
                        adminDismiss()
                    } else {
                        sendMessage(2) {
                            mRtcEngine?.leaveChannel()
                            onRoom = null
                            finish()
                        }
                    }
                } else {
                    sendMessage(2) {
                        mRtcEngine?.leaveChannel()
                        onRoom = null
                        finish()
                    }
                }
            }
        }
        // Speakerphone is on by default, matching the initial speaker icons.
        mRtcEngine!!.setEnableSpeakerphone(true)
        listOf(
            findViewById<ImageView>(R.id.iv_speaker),
            findViewById<ImageView>(R.id.iv_speaker_s)
        ).forEach {
            it.setOnClickListener {
                // The same tag scheme as mute: iv_speaker_s stores the speakerphone state shared
                // by the large and small bars.
                if (findViewById<ImageView>(R.id.iv_speaker_s).tag == "off") {
                    findViewById<ImageView>(R.id.iv_speaker).setImageResource(R.drawable.speaker_on)
                    findViewById<ImageView>(R.id.iv_speaker_s).setImageResource(R.drawable.speaker_on)
                    findViewById<TextView>(R.id.tv_speaker).setTextColor(Color.parseColor("#FFFFFF"))
                    mRtcEngine?.setEnableSpeakerphone(true)
                    findViewById<ImageView>(R.id.iv_speaker_s).tag = "on"
                } else {
                    findViewById<ImageView>(R.id.iv_speaker).setImageResource(R.drawable.speaker_off)
                    findViewById<ImageView>(R.id.iv_speaker_s).setImageResource(R.drawable.speaker_off)
                    findViewById<TextView>(R.id.tv_speaker).setTextColor(Color.parseColor("#99FFFFFF"))
                    mRtcEngine?.setEnableSpeakerphone(false)
                    findViewById<ImageView>(R.id.iv_speaker_s).tag = "off"
                }
            }
        }
    }
    
    override fun doBusiness() {
        HttpRetro.req(
            HttpRetro.getApi().join(self?.chat_id.toString(), agentStr!!), null, null,
            {
                runOnUiThread {
                    val theSelf = MyApplication.getSelf()
                    // The response is dropped when no user is signed in, since every later step
                    // compares against the own chat id.
                    if (theSelf == null) return@runOnUiThread
                    try {
                        data.clear()
                        data.addAll(it.entries.toList())
                        data.sortedBy { u -> u.id }
                        // The first entry is treated as the room admin; an empty response throws
                        // here and is swallowed by the catch below.
                        adminId = data.first().id ?: 0
                        handlerMain()
                    } catch (e: Exception) {
                    }
                }
            }, {
                showMsg("获取房间信息失败")
                // The 500 ms delay lets the failure message show before the quit message is sent
                // and the page closes.
                handler?.postDelayed({
                    sendMessage(2) {
                        mRtcEngine?.leaveChannel()
                        onRoom = null
                        finish()
                    }
                }, 500)
            }
        )
    }

    private fun handlerMain() {
        val views = listOf(
            findViewById<View>(R.id.v1),
            findViewById<View>(R.id.v2),
            findViewById<View>(R.id.v3),
            findViewById<View>(R.id.v4),
            findViewById<View>(R.id.v5),
            findViewById<View>(R.id.v6),
            findViewById<View>(R.id.v7),
            findViewById<View>(R.id.v8),
            findViewById<View>(R.id.v9)
        )
        // The member count must not exceed the nine views, otherwise views[i] throws and the
        // surrounding catch in doBusiness stops the setup.
        data.forEachIndexed { i, bean ->
            bean.view = views[i]
            bean.view?.let { view ->
                view.visibility = View.VISIBLE
                GlideLoader.loadNormal(mContext, bean.detail!!.user_info!!.avatar, view.findViewById(R.id.ivAvatar))
                (view.findViewById<ImageView>(R.id.load).background as AnimationDrawable?)?.start()
                // Only the local user gets a renderer here; camera output is attached but its
                // container starts hidden with the avatar showing.
                if (bean.id == self?.chat_id) {
                    view.findViewById<FrameLayout>(R.id.fl_wait).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.ivAvatar).visibility = View.VISIBLE
                    view.findViewById<FrameLayout>(R.id.remoteView).visibility = View.GONE
                    val surfaceView = RtcEngine.CreateRendererView(baseContext)
                    view.findViewById<FrameLayout>(R.id.remoteView).addView(surfaceView)
                    mRtcEngine!!.setupLocalVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, self?.chat_id?.toInt() ?: 0))
                }
            }
        }
        rankViews()
        if (adminId == self?.chat_id) {
            // expire_at is in seconds and is turned into epoch milliseconds, e.g. 1700000000
            // becomes 1700000000000. A value of 0 or less never triggers expiry.
            val left = data[0].detail!!.expire_at.toLong() * 1000
            // Only the admin runs this watcher. It polls once a second, ends the call when fewer
            // than two members remain, and once past expiry removes the last member each second
            // until that happens.
            Thread {
                while (true) {
                    if (data.size < 2 && !isFinishing && handler != null) {
                        runOnUiThread {
                            showMsg("通话结束，即将返回首页")
                            sendMessage(1) {
                                mRtcEngine?.leaveChannel()
                                onRoom = null
                                setCurrentChatMessageId(0)
                                handler?.postDelayed({
                                    finish()
                                }, 1000)
                            }
                        }
                        // The loop ends right after posting the end-of-call message, so the
                        // dismiss message is sent once.
                        break
                    } else if (data.size > 1) {
                        // 到期后每秒移除最后一个成员
                        if (System.currentTimeMillis() >= left && left > 0) {
                            try {
                                // userQuit and the member list are only touched on the UI thread;
                                // the watcher itself just reads data.size.
                                runOnUiThread {
                                    val id = data.lastOrNull()?.id ?: return@runOnUiThread
                                    userQuit(id)
                                }
                            } catch (e: java.lang.Exception) {  }
                        }
                        try {
                            Thread.sleep(1000)
                        } catch (e: java.lang.Exception) {  }
                    } else {
                        break
                    }
                }
            }.start()
        }
    }

    private fun adminDismiss() {
        HttpRetro.req(
            HttpRetro.getApi().delRoom(agentStr ?: ""), null, null,
            {
                sendMessage(1) {
                    mRtcEngine?.leaveChannel()
                    onRoom = null
                    setCurrentChatMessageId(0)
                    finish()
                }
            }, { }
        )
    }

    private fun startTime() {
        // The counter is started only once even if onRoom fires repeatedly; it counts elapsed
        // seconds on a timer thread.
        if (task == null) {
            task = timerTask {
                time++
            }
            Timer().schedule(
                task,
                1000, 1000
            )
        }
        runOnUiThread { }
        // Clearing all pending callbacks also drops any delayed finish already posted on this
        // handler.
        handler?.removeCallbacksAndMessages(null)

    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Leave the channel before destroying the engine; the field is cleared so later callbacks
        // see no engine.
        mRtcEngine?.leaveChannel()
        RtcEngine.destroy()
        mRtcEngine = null
        onRoom = null
    }
    
    /**
     * event 1 解散房间 2 退出群
     */
    private fun sendMessage(event: Int, id: Long = 0, success: () -> Unit) {
        val time = System.currentTimeMillis()
        MessageModel().apply {
            cmd = 8
            messageId = time
            objName = MessageType.RTCState.rcName
            content = if (event == 1) toJson(StateBean("", "dismiss", null)) else toJson(StateBean("", "quitmember", data.firstOrNull { it.id == id }?.detail?.user_info))
            senderId = self?.chat_id ?: 0
            // The receiver is the room id from agentStr; a missing value sends 0, and a
            // non-numeric one throws.
            receiverId = agentStr?.toLong() ?: 0
            // Seconds since the epoch, while messageId keeps the millisecond value.
            timeStamp = (time / 1000).toInt()
        }.let {
            MyApplication.getSocket()?.sendMessage(ChatSender(it), object : OnTcpWriteListener {
                override fun onSuccess() {
                    // success runs on the UI thread after both a successful and a failed write, so
                    // leaving the room never waits on the socket result.
                    runOnUiThread { success() }
                }

                override fun onFailed() {
                    runOnUiThread { success() }
                }
            })
        }
    }
    
    private fun rankViews() {
        // Layout by member count: two rows of two up to four members, rows of three up to six, and
        // three rows of three beyond; other counts leave the layout as it was.
        when (data.size) {
            2 -> {
                findViewById<LinearLayout>(R.id.llTotal).weightSum = 2f
                findViewById<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll1).weightSum = 2f
                findViewById<LinearLayout>(R.id.ll2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll3).visibility = View.GONE
            }
            3, 4 -> {
                findViewById<LinearLayout>(R.id.llTotal).weightSum = 2f
                findViewById<LinearLayout>(R.id.ll1).weightSum = 2f
                findViewById<LinearLayout>(R.id.ll2).weightSum = 2f
                findViewById<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll3).visibility = View.GONE
            }
            5, 6 -> {
                findViewById<LinearLayout>(R.id.llTotal).weightSum = 3f
                findViewById<LinearLayout>(R.id.ll1).weightSum = 3f
                findViewById<LinearLayout>(R.id.ll2).weightSum = 3f
                findViewById<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll3).visibility = View.GONE
            }
            7, 8, 9 -> {
                findViewById<LinearLayout>(R.id.llTotal).weightSum = 3f
                findViewById<LinearLayout>(R.id.ll1).weightSum = 3f
                findViewById<LinearLayout>(R.id.ll2).weightSum = 3f
                findViewById<LinearLayout>(R.id.ll3).weightSum = 3f
                findViewById<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll3).visibility = View.VISIBLE
            }
        }
    }
}
