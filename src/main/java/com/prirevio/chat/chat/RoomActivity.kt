/*
 * Runs a multi-party call room on the Agora RTC engine. initData creates the engine with video
 * enabled and the local stream muted. initView wires the mute, speaker, leave and bottom-bar
 * controls. doBusiness joins the room on the server, and DoBusinessJoin then joins the RTC channel
 * and fetches the members, which DoBusinessMembers loads into `data` before handlerMain binds each
 * one to a tile. The ordered `data` list is the state shared by the UI, the room-message handlers
 * and the background threads, and userQuit keeps it compact as members leave. Once fewer than two
 * members remain, the admin dissolves the room while others simply close, and sendMessage
 * broadcasts dismiss or quit events over the socket before teardown.
 */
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
import android.widget.Toast
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.BaseBean
import com.prirevio.core.bean.ListBean
import com.prirevio.core.bean.RoomMemberBean
import com.prirevio.core.bean.StateBean
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.API
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.sql.UserModel
import com.prirevio.core.tcp.ChatSender
import com.prirevio.core.util.DataUtils
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class RoomActivity : BaseActivity() {
    /**
     * Created in initData and released in onDestroy; the many `!!` uses below assume initData
     * succeeded.
     */
    var mRtcEngine: RtcEngine? = null
    /**
     * chat_id serves both as the server member id and, converted with toInt, as the Agora uid, so
     * remote uids are matched against member ids.
     */
    var self: UserModel? = null
    override fun bindLayout(): Int = R.layout.activity_room
    /**
     * Non-null once startTime has scheduled a timer; the null check there keeps later calls from
     * scheduling a second one.
     */
    private var task: TimerTask? = null
    var time = 0
    /**
     * Position i is bound to tile v(i+1) by handlerMain, and userQuit keeps the list contiguous,
     * so tile order always follows list order.
     */
    val data = mutableListOf<RoomMemberBean>()
    /**
     * Filled from the member with is_admin == 1 and compared with self?.chat_id to choose the
     * admin paths in userQuit and handlerMain.
     */
    var adminId: Long? = 0
    /**
     * Must run before initView, which dereferences mRtcEngine with `!!`.
     */
    override fun initData(bundle: Bundle?) {
        self = MyApplication.self
        // Room messages reach InitDataHandler through onRoom; every teardown path sets onRoom back
        // to null.
        onRoom = InitDataHandler(this)
        try {
            mRtcEngine = RtcEngine.create(mContext, getString(R.string.agora_app_id), object : RoomActivityRtcHandler(this) {
                // On the first decoded video frame from a member, hides that tile's avatar so the
                // video surface underneath shows; the super call keeps the base handler's
                // behaviour.
                override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
                    super.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
                    val id = uid.toLong()
                    val theOne = data.firstOrNull { it.id == id }
                    if (theOne != null) {
                        val root = theOne.view?.findViewById<ImageView>(R.id.ivAvatar)
                        if (root != null) {
                            root.visibility = View.GONE
                        }
                    }
                }
            })
            mRtcEngine!!.adjustRecordingSignalVolume(120)
            mRtcEngine!!.adjustPlaybackSignalVolume(120)
            // Small square 240x240 frames at 15 fps in fixed portrait suit the up-to-nine-tile
            // grid.
            mRtcEngine!!.setVideoEncoderConfiguration(
                VideoEncoderConfiguration(VideoEncoderConfiguration.VD_240x240, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    VideoEncoderConfiguration.STANDARD_BITRATE, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT)
            )
            mRtcEngine!!.enableVideo()
            // Video is on engine-wide so remote streams decode, but the local stream starts muted,
            // so joining publishes audio only.
            mRtcEngine!!.muteLocalVideoStream(true)
        } catch (e: Exception) {
            Log.e("", Log.getStackTraceString(e))
            // Rethrows so the activity cannot continue without an engine.
            throw RuntimeException("NEED TO check rtc sdk init fatal error\n " + e.message)
        }
    }
    
    /**
     * uid 离开房间 把最后一个成员的数据挪到离开者的位置
     * 如果只剩一个数据 则判断自己是不是房主 如果是则解散房间 如果不是 则关闭页面
     */
    fun userQuit(id: Long) {
        Log.d("userQuit", "" + id + data.size)
        // Ignores quits that arrive after teardown has begun, so no views of a closing activity
        // are touched.
        if (isFinishing || isDestroyed) return
        val bean = data.firstOrNull { it.id == id }
        if (bean != null) {
            // Example: data [A,B,C,D] and B leaves. D is hidden and removed, and the grid is
            // ranked for three. B's bean is relabelled as D, and D's tile state and renderer move
            // into B's tile, leaving [A,D,C] in v1..v3. If D itself leaves, the index below is -1.
            val theLast = data.last()
            theLast.view?.visibility = View.GONE
            data.remove(theLast)
            rankViews()
            // Index is taken after the last entry was removed, so when the leaver was itself the
            // last entry this is -1 and the slot is simply hidden.
            val theTopIndex = data.indexOf(bean)
            if (theTopIndex >= 0) {
                // The bean object stays at the vacated index and takes over the moved member's
                // identity, so its tile keeps its position.
                bean.id = theLast.id
                bean.detail = theLast.detail
                GlideLoader.loadNormal(mContext, bean.detail!!.user_info!!.avatar, bean.view?.findViewById(R.id.ivAvatar))
                (bean.view?.findViewById<ImageView>(R.id.load)?.background as AnimationDrawable?)?.start()
                // These three lines copy the waiting, video and avatar visibility from the moved
                // tile, so that member's connection state follows them into the new slot.
                bean.view?.findViewById<FrameLayout>(R.id.fl_wait)?.visibility = theLast.view?.findViewById<FrameLayout>(R.id.fl_wait)?.visibility ?: View.GONE
                bean.view?.findViewById<FrameLayout>(R.id.remoteView)?.visibility = theLast.view?.findViewById<FrameLayout>(R.id.remoteView)?.visibility ?: View.GONE
                bean.view?.findViewById<ImageView>(R.id.ivAvatar)?.visibility = theLast.view?.findViewById<ImageView>(R.id.ivAvatar)?.visibility ?: View.GONE
                // Clears the leaver's renderer before the moved member's surface is attached.
                bean.view?.findViewById<FrameLayout>(R.id.remoteView)?.removeAllViews()
                val surfaceView = theLast.view?.findViewById<FrameLayout>(R.id.remoteView)
                // The surface is removed from its old parent before addView, because Android
                // rejects adding a view that still has a parent.
                if ((surfaceView?.childCount ?: 0) > 0) {
                    val childAt = surfaceView?.getChildAt(0)
                    surfaceView?.removeView(childAt)
                    bean.view?.findViewById<FrameLayout>(R.id.remoteView)?.addView(childAt)
                }
            }
            // Reflows the rows after rankViews changed their weights.
            findViewById<LinearLayout>(R.id.llTotal).requestLayout()
        }
        // Also reached when the id matched no member, so any quit event re-checks the head count.
        // The admin dissolves the room on the server, while others just close after 500 ms.
        if (data.size < 2) {
            if (adminId == self?.chat_id) {
                adminDismiss()
            } else {
                // currentChatMessageId lives on BaseActivity and is shared beyond this screen, so
                // each exit path resets it.
                currentChatMessageId = 0
                handler?.postDelayed({ finish() }, 500)
            }
        }
    }
    
    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        // The full bottom bar and its small variant toggle each other; both bars carry their own
        // copies of the same buttons.
        findViewById<LinearLayout>(R.id.rl_bottom).setOnClickListener(RoomActivityBottomHideListener(this))
        findViewById<LinearLayout>(R.id.rl_bottom_small).setOnClickListener(RoomActivityBottomShowListener(this))
        findViewById<Button>(R.id.btn_close_camera).setOnClickListener(CloseCameraClickListener(this))
        listOf(
            findViewById<ImageView>(R.id.iv_silence),
            findViewById<ImageView>(R.id.iv_silence_s)
        ).forEach {
            it.setOnClickListener{
                // The tag on iv_silence_s is the one flag for both mute buttons: "on" means the
                // mic is muted. Any tag other than "off", including none, takes the unmute branch.
                if (findViewById<ImageView>(R.id.iv_silence_s).tag == "off") {
                    findViewById<ImageView>(R.id.iv_silence_s).tag = "on"
                    findViewById<ImageView>(R.id.iv_silence).setImageResource(R.drawable.silence_on)
                    findViewById<ImageView>(R.id.iv_silence_s).setImageResource(R.drawable.silence_on)
                    findViewById<TextView>(R.id.tv_silence).setTextColor(Color.parseColor("#FFFFFF"))
                    mRtcEngine?.muteLocalAudioStream(true)
                    // Mirrors the mic state on the user's own tile: the cbMulti box is unchecked
                    // while muted.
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
            // Both leave buttons share one listener type, so the two bars behave alike.
            it.setOnClickListener(RoomActivityLeaveClickListener(this))
        }
        // Speakerphone starts on. In the toggle below, a tag of "on" on iv_speaker_s means the
        // speaker is in use, and any tag other than "off" turns it off.
        mRtcEngine!!.setEnableSpeakerphone(true)
        listOf(
            findViewById<ImageView>(R.id.iv_speaker),
            findViewById<ImageView>(R.id.iv_speaker_s)
        ).forEach {
            it.setOnClickListener {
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
        // agentStr is the room id and must be set, since `!!` throws otherwise.
        HttpRetro.req(
            HttpRetro.api.join(self?.chat_id.toString(), agentStr!!), null, null,
            success = DoBusinessJoin(this), error = {
                showMsg("获取房间信息失败")
                handler?.postDelayed({
                    // If the join fails, a quit event is broadcast with the default id 0. `data`
                    // is still empty at this point, so the payload's info is null.
                    sendMessage(2) {
                        mRtcEngine?.leaveChannel()
                        onRoom = null
                        finish()
                    }
                }, 500)
            }
        )
    }

    /**
     * Runs once the member list is loaded; binds tiles in list order and starts each tile's
     * loading animation.
     */
    internal fun handlerMain() {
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
        // The member count must not exceed the nine views, otherwise views[i] throws.
        data.forEachIndexed { i, bean ->
            bean.view = views[i]
            bean.view?.let { view ->
                view.visibility = View.VISIBLE
                GlideLoader.loadNormal(mContext, bean.detail!!.user_info!!.avatar, view.findViewById(R.id.ivAvatar))
                (view.findViewById<ImageView>(R.id.load).background as AnimationDrawable?)?.start()
                // The user's own tile skips the waiting frame and shows the avatar, with a hidden
                // local renderer bound under self's uid, since local video is muted.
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
            // expire_at is in seconds and is taken from the first member. Example: expire_at 100
            // gives 100000 ms, compared in HandlerMainRunnable with the offset clock.
            val left = data[0].detail!!.expire_at.toLong() * 1000
            if (left > 0) Thread(HandlerMainRunnable(this, left)).start()
            // Only the admin runs this watcher. It polls once a second and ends the call when fewer
            // than two members remain; at expiry HandlerMainRunnable removes the members who never
            // connected.
            Thread {
                while (true) {
                    // Three outcomes: fewer than two members on a live screen ends the call once;
                    // two or more sleeps one second and checks again; fewer than two while
                    // finishing, or with no handler, stops without acting.
                    if (data.size < 2 && !isFinishing && handler != null) {
                        runOnUiThread {
                            showMsg("通话结束，即将返回首页")
                            // Event 1 broadcasts dismiss; the activity finishes only after the
                            // send callback runs, then waits a further second.
                            sendMessage(1) {
                                mRtcEngine?.leaveChannel()
                                onRoom = null
                                currentChatMessageId = 0
                                handler?.postDelayed({
                                    finish()
                                }, 1000)
                            }
                        }
                        break
                    } else if (data.size > 1) {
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

    /**
     * The server delete happens first, and the dismiss broadcast only on success; on error
     * AdminDismissDone just resets the id and finishes without broadcasting.
     */
    fun adminDismiss() {
        HttpRetro.req(
            HttpRetro.api.delRoom(agentStr ?: ""), null, null,
            success = {
                sendMessage(1) {
                    mRtcEngine?.leaveChannel()
                    onRoom = null
                    currentChatMessageId = 0
                    finish()
                }
            }, error = AdminDismissDone(this)
        )
    }

    internal fun startTime() {
        // Called from both remote-decoded runnables every time a member connects; only the first
        // call schedules RoomTimerTask, first after 1 s and then every second.
        if (task == null) {
            task = RoomTimerTask(this)
            Timer().schedule(
                task,
                1000, 1000
            )
        }
        runOnUiThread { }

    }
    
    private fun showMsg(msg: String) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaves the channel before RtcEngine.destroy() releases the engine; nulling the field
        // turns later `?.` calls into no-ops.
        mRtcEngine?.leaveChannel()
        RtcEngine.destroy()
        mRtcEngine = null
        onRoom = null
    }
    
    /**
     * event 1 解散房间 2 退出群
     */
    internal fun sendMessage(event: Int, id: Long = 0, success: () -> Unit) {
        // The send time serves as the messageId and, in seconds, as the timestamp: 1234567 ms
        // gives a timestamp of 1234.
        val time = System.currentTimeMillis()
        MessageModel().apply {
            cmd = 8
            messageId = time
            objName = MessageType.RTCState.rcName
            // Event 1 becomes "dismiss"; any other value becomes "quitmember" carrying the
            // user_info of member `id`, or null if no member has that id.
            content = if (event == 1) StateBean("", "dismiss", null).toJson() else StateBean("", "quitmember", data.firstOrNull { it.id == id }?.detail?.user_info).toJson()
            senderId = self?.chat_id ?: 0
            // The room id must parse as a Long, or toLong throws.
            receiverId = agentStr?.toLong() ?: 0
            timeStamp = (time / 1000).toInt()
        }.let {
            // When MyApplication.socket is null the safe call skips sending, so `success` never
            // runs and the caller's teardown does not happen.
            MyApplication.socket?.sendMessage(ChatSender(it), SendMessageWriteListener(this, event, success, time))
        }
    }
    
    internal fun rankViews() {
        // Rows ll1..ll3 form the grid: 2 members give one row of two, 3–4 give two rows of two,
        // 5–6 give two rows of three, and 7–9 give three rows of three. Counts of 0, 1 or above 9
        // leave the layout unchanged.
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

    /**
     * On a member's first remote audio, starts the call timer, enables the camera button, swaps
     * the waiting frame for the avatar, and binds a still-hidden remote renderer to that uid.
     */
    internal class RemoteAudioDecodedRunnable(private val owner: RoomActivityRtcHandler, private val uid: Int) :
        Runnable {
        override fun run() {
            owner.activity.startTime()
            owner.activity.findViewById<Button>(R.id.btn_close_camera).isEnabled = true
            val member = owner.activity.data.firstOrNull { it.id == uid.toLong() }
            if (member != null) {
                member.view?.findViewById<FrameLayout>(R.id.fl_wait)?.visibility = View.GONE
                member.view?.findViewById<FrameLayout>(R.id.remoteView)?.visibility = View.GONE
                member.view?.findViewById<ImageView>(R.id.ivAvatar)?.visibility = View.VISIBLE
                // Skips binding when the tile already holds a surface, as when the video callback
                // ran first or userQuit moved one in, so a uid never gets a second renderer.
                if ((member.view?.findViewById<FrameLayout>(R.id.remoteView)?.childCount
                        ?: 0) < 1
                ) {
                    val surfaceView = RtcEngine.CreateRendererView(owner.activity.baseContext)
                    member.view?.findViewById<FrameLayout>(R.id.remoteView)?.addView(surfaceView)
                    surfaceView.tag = uid
                    owner.activity.mRtcEngine!!.setupRemoteVideo(
                        VideoCanvas(
                            surfaceView,
                            VideoCanvas.RENDER_MODE_HIDDEN,
                            uid
                        )
                    )
                }
            }
        }
    }

    /**
     * Same as the audio case, except the remote video is shown and the avatar hidden; the camera
     * button is left unchanged.
     */
    internal class RemoteVideoDecodedRunnable(private val owner: RoomActivityRtcHandler, private val uid: Int) :
        Runnable {
        override fun run() {
            owner.activity.startTime()
            val member = owner.activity.data.firstOrNull { it.id == uid.toLong() }
            if (member != null) {
                member.view?.findViewById<FrameLayout>(R.id.fl_wait)?.visibility = View.GONE
                member.view?.findViewById<FrameLayout>(R.id.remoteView)?.visibility = View.VISIBLE
                member.view?.findViewById<ImageView>(R.id.ivAvatar)?.visibility = View.GONE
                if ((member.view?.findViewById<FrameLayout>(R.id.remoteView)?.childCount
                        ?: 0) < 1
                ) {
                    val surfaceView = RtcEngine.CreateRendererView(owner.activity.baseContext)
                    member.view?.findViewById<FrameLayout>(R.id.remoteView)?.addView(surfaceView)
                    surfaceView.tag = uid
                    owner.activity.mRtcEngine!!.setupRemoteVideo(
                        VideoCanvas(
                            surfaceView,
                            VideoCanvas.RENDER_MODE_HIDDEN,
                            uid
                        )
                    )
                }
            }
        }
    }

    /**
     * Reads "event" from the message's JSON content, which throws JSONException if the key is
     * missing, and handles it 500 ms later on the UI handler. Messages arriving while handler is
     * null are dropped.
     */
    internal class InitDataHandler(val activity: RoomActivity) : (MessageModel) -> Unit {

        override fun invoke(item: MessageModel) {
            val event = JSONObject(item.content).getString("event")
            activity.handler?.postDelayed(InitDataEvent(this, event, item), 500)
        }
    }

    internal class InitDataEvent(
        private val owner: InitDataHandler,
        private val newEvent: String,
        private val item: MessageModel
    ) : Runnable {
        override fun run() {
            Log.d("RoomActivity", newEvent)
            // "quit" and "busy" remove the sender. "quitmember" removes info.chat_id, where a
            // missing value gives 0 and matches no one. "dismiss" closes the screen, and other
            // events are ignored.
            when (newEvent) {
                "quit", "busy" -> {

                    owner.activity.userQuit(item.senderId)
                }

                "quitmember" -> {
                    //移除指定成员
                    owner.activity.userQuit(
                        DataUtils
                            .getJSONObject(item.content, "info")?.getLong("chat_id") ?: 0
                    )
                }

                "dismiss" -> {
                    //解散聊天室后全员退出
                    BaseActivity.currentChatMessageId = 0L
                    // No leaveChannel here; onDestroy leaves the channel when finish completes.
                    Toast.makeText(owner.activity.mContext, "已解散", Toast.LENGTH_SHORT).show()
                    owner.activity.handler?.postDelayed({
                        owner.activity.finish()
                    }, 500)
                }
            }
        }
    }

    internal class HandlerMainRunnable(val activity: RoomActivity, private val expire: Long) : Runnable {
        override fun run() {
            // Sleeps in 1 s steps until the clock, shifted by MyApplication.delay, reaches expiry.
            // Example: expire 100000 with now+delay at 97500 sleeps three times.
            while (System.currentTimeMillis() + MyApplication.delay < expire) {
                Thread.sleep(1000)
            }
            // Members whose waiting frame is still visible never sent audio or video. Self's frame
            // was hidden in handlerMain, so the user is never picked.
            val ts = activity.data.filter {
                it.view?.findViewById<FrameLayout>(R.id.fl_wait)?.visibility == View.VISIBLE
            }
            if (ts.isNotEmpty()) {
                ts.forEach {
                    // Each stalled member gets its own quit broadcast, and the member is removed
                    // locally only after that send completes.
                    activity.sendMessage(2, it.id, HandlerMainQuit(it, this))
                }
                val api: API = HttpRetro.api
                // One batched call reports all stalled ids for room `gid`.
                val req = api.leaveRoom(mapOf("gid" to activity.agentStr, "chat_id" to ts.map { it.id }))
                HttpRetro.req(req) { HandlerMainLeave.invoke(it) }
            }
        }
    }

    internal class HandlerMainQuit(private val bean: RoomMemberBean, private val owner: HandlerMainRunnable) :
        () -> Unit {
        override fun invoke() {
            // Locks on `data` while userQuit reshuffles the list.
            synchronized(owner.activity.data) {
                owner.activity.userQuit(bean.id)
            }
        }
    }

    /**
     * Broadcasts dismiss, then AdminDismissToast resets and closes; it returns null to fit the
     * callback type.
     */
    internal class AdminDismissFailed(val activity: RoomActivity) :
        (BaseBean) -> Nothing? {

        override fun invoke(it: BaseBean): Nothing? {
            activity.sendMessage(1, 0L, AdminDismissToast(this))
            return null
        }

    }

    internal class AdminDismissToast(private val owner: AdminDismissFailed) : () -> Unit {
        override fun invoke() {
            BaseActivity.currentChatMessageId = 0L
            Toast.makeText(owner.activity.mContext, "聊天室已解散", Toast.LENGTH_SHORT).show()
            // Finishes 500 ms after the toast is shown.
            owner.activity.handler?.postDelayed({
                owner.activity.finish()
            }, 500)
        }

    }

    internal class AdminDismissDone(val activity: RoomActivity) : (String) -> Unit {

        /**
         * Used as adminDismiss's error callback: it resets and closes without any broadcast.
         */
        override fun invoke(it: String) {
            BaseActivity.currentChatMessageId = 0L
            activity.handler?.postDelayed(AdminDismissFinish(this), 500)
        }
    }

    internal class AdminDismissFinish(private val owner: AdminDismissDone) : Runnable {
        override fun run() {
            owner.activity.finish()
        }
    }

    internal class DoBusinessDone(val activity: RoomActivity) : (String) -> Unit {
        /**
         * Same reset-then-finish pattern as AdminDismissDone.
         */
        override fun invoke(it: String) {
            BaseActivity.currentChatMessageId = 0L
            activity.handler?.postDelayed(DoBusinessFinish(this), 500)
        }
    }

    internal class DoBusinessFinish(private val owner: DoBusinessDone) : Runnable {
        override fun run() {
            owner.activity.finish()
        }
    }

    internal class DoBusinessJoin(val activity: RoomActivity) : (BaseBean) -> String {
        override fun invoke(it: BaseBean): String {
            // Example: agentStr "42" gives channel "room42". Every member joins the same name,
            // with a null token and their chat_id as uid.
            val channelName = "room" + activity.agentStr
            // 加入一个频道，所有的用户可以在同一个频道接收到事件，通过 channelName 区分
            activity.mRtcEngine!!.joinChannel(
                null,
                channelName,
                "Extra Optional Data",
                activity.self!!.chat_id.toInt()
            )
            // Fetches the member list only after the channel join call.
            HttpRetro.req(HttpRetro.api.room(activity.agentStr!!)) { DoBusinessMembers(this).invoke(it) }
            return ""
        }
    }

    internal class DoBusinessMembers(private val owner: DoBusinessJoin) : (ListBean<RoomMemberBean>) -> String? {
        override fun invoke(bean: ListBean<RoomMemberBean>): String? {
            with(owner.activity) {
                // Set before the list is cleared; null when no member is flagged admin or the list
                // is absent.
                adminId = bean.data?.firstOrNull { it.detail.is_admin == 1 }?.id
                data.clear()
                if (bean.data.isNullOrEmpty()) {
                    BaseActivity.currentChatMessageId = 0L
                    handler?.postDelayed(object : Runnable {
                        override fun run() {
                            finish()
                        }
                    }, 500)
                    // returned text is shown to the user by the request handler
                    return "该聊天室已解散"
                } else {
                    // handlerMain needs at most nine members, one per tile.
                    data.addAll(bean.data!!)
                    handlerMain()
                }
            }
            return null
        }
    }

    internal object HandlerMainLeave : (BaseBean) -> Nothing? {
        /**
         * The leaveRoom response is ignored.
         */
        override fun invoke(it: BaseBean): Nothing? {
            return null
        }
    }
}
