package com.prirevio.chat.chat

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.BaseBean
import com.prirevio.core.bean.ListBean
import com.prirevio.core.bean.RoomMemberBean
import com.prirevio.core.net.API
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.util.DataUtils
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import org.json.JSONObject

class RoomActivity {
    internal class RemoteAudioDecodedRunnable(private val owner: InitDataRemoteListener, private val uid: Int) :
        Runnable {
        override fun run() {
            owner.activity.startTime()
            // The camera toggle stays disabled until at least one remote stream has been decoded.
            owner.activity.findViewById<Button>(R.id.btn_close_camera).isEnabled = true
            // Members are matched by id against the Agora uid, which is widened to Long for the
            // comparison; an unknown uid leaves the layout untouched.
            val member = owner.activity.data.firstOrNull { it.id == uid.toLong() }
            if (member != null) {
                member.view?.findViewById<FrameLayout>(R.id.fl_wait)?.visibility = View.GONE
                // For audio-only streams the video container stays hidden and the avatar is shown,
                // but a renderer is still bound so video can appear later without rebuilding the
                // view.
                member.view?.findViewById<FrameLayout>(R.id.remoteView)?.visibility = View.GONE
                member.view?.findViewById<ImageView>(R.id.ivAvatar)?.visibility = View.VISIBLE
                // A renderer view is attached only when remoteView has no child yet, so repeated
                // decode callbacks for the same uid reuse the existing surface instead of stacking
                // new ones.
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

    internal class RemoteVideoDecodedRunnable(private val owner: InitDataRemoteListener, private val uid: Int) :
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


    internal class InitDataRemoteListener(val activity: RoomActivity)

    internal class InitDataHandler(val activity: RoomActivity) : (MessageModel) -> Unit {

        override fun invoke(item: MessageModel) {
            // Throws if content is not JSON or has no "event" key.
            val event = JSONObject(item.content).getString("event")
            // Each event is handled 500 ms later on the activity handler; if handler is null the
            // event is dropped.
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
            when (newEvent) {
                "quit", "busy" -> {

                    // For "quit" and "busy" the sender itself leaves the room.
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
            // Blocks this thread, polling once per second, until the server-corrected clock (local
            // time plus MyApplication.delay) reaches expire, so it must not run on the main
            // thread.
            while (System.currentTimeMillis() + MyApplication.delay < expire) {
                Thread.sleep(1000)
            }
            // A member whose fl_wait overlay is still visible at expiry never had audio or video
            // decoded; those members are treated as no-shows.
            val ts = activity.data.filter {
                it.view?.findViewById<FrameLayout>(R.id.fl_wait)?.visibility == View.VISIBLE
            }
            if (ts.isNotEmpty()) {
                ts.forEach {
                    activity.sendMessage(2, it.id, HandlerMainQuit(it, this))
                }
                val api: API = HttpRetro.api
                // All no-shows are reported to the server in one leaveRoom call, with their ids as
                // a list under chat_id, after each one is removed locally.
                val req = api.leaveRoom(mapOf("gid" to activity.agentStr, "chat_id" to ts.map { it.id }))
                HttpRetro.req(req) { HandlerMainLeave.invoke(it) }
            }
        }
    }

    internal class HandlerMainQuit(private val bean: RoomMemberBean, private val owner: HandlerMainRunnable) :
        () -> Unit {
        override fun invoke() {
            // Locks on data so this removal does not interleave with other code that also locks on
            // the same list.
            synchronized(owner.activity.data) {
                owner.activity.userQuit(bean.id)
            }
        }
    }

    internal class AdminDismissFailed(val activity: RoomActivity) :
        (BaseBean) -> Nothing? {

        override fun invoke(it: BaseBean): Nothing? {
            // A failed dismiss request still ends the session locally, as if the room had been
            // dismissed.
            activity.sendMessage(1, 0L, AdminDismissToast(this))
            return null
        }

    }

    internal class AdminDismissToast(private val owner: AdminDismissFailed) : () -> Unit {
        override fun invoke() {
            BaseActivity.currentChatMessageId = 0L
            Toast.makeText(owner.activity.mContext, "聊天室已解散", Toast.LENGTH_SHORT).show()
            owner.activity.handler?.postDelayed({
                owner.activity.finish()
            }, 500)
        }

    }

    internal class AdminDismissDone(val activity: RoomActivity) : (String) -> Unit {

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
            // Every participant of the same agentStr derives the same channel name, e.g. agentStr
            // "42" gives "room42".
            val channelName = "room" + activity.agentStr
            // 加入一个频道，所有的用户可以在同一个频道接收到事件，通过 channelName 区分
            activity.mRtcEngine!!.joinChannel(
                null,
                channelName,
                "Extra Optional Data",
                activity.self!!.chat_id.toInt()
            )
            HttpRetro.req(HttpRetro.api.room(activity.agentStr!!)) { DoBusinessMembers(this).invoke(it) }
            return ""
        }
    }

    internal class DoBusinessMembers(private val owner: DoBusinessJoin) : (ListBean<RoomMemberBean>) -> String? {
        override fun invoke(bean: ListBean<RoomMemberBean>): String? {
            with(owner.activity) {
                // The first member whose detail reports is_admin() == 1 becomes the admin; with
                // none, adminId is null.
                adminId = bean.data?.firstOrNull { it.detail.is_admin() == 1 }?.id
                // The member list is replaced wholesale on every fetch, never merged.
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
                    data.addAll(bean.data!!)
                    // The no-show timer starts only once a non-empty member list is loaded.
                    handlerMain()
                }
            }
            return null
        }
    }

    internal object HandlerMainLeave : (BaseBean) -> Nothing? {
        override fun invoke(it: BaseBean): Nothing? {
            // The result of leaveRoom is ignored.
            return null
        }
    }
}
