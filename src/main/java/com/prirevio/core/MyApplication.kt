/*
 * Holds process-wide chat state in the companion object: the current activity, the socket, the
 * signed-in user, a toast helper and a log buffer. onCreate sets up display, image and crash
 * helpers and registers an HTTP handler: 401 ends the session and 502 shows a busy screen. It then
 * opens a SocketWs whose listener stores incoming messages through CommonSQL and queues them in a
 * map keyed by message id. At each sync end, every queued message is passed to the visible
 * activity on its UI thread, and the history callback runs. The open hooks at the bottom let
 * subclasses react to calls, recalls and chat closing.
 */
package com.prirevio.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.util.Log
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat

import cc.shinichi.library.view.ImagePreviewActivity

import com.bumptech.glide.request.target.ViewTarget
import com.tencent.bugly.crashreport.CrashReport
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.sql.UserModel
import com.prirevio.core.tcp.OnTcpGlobalListener
import com.prirevio.core.tcp.SocketWs
import com.prirevio.core.tcp.SyncSender
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.DataUtils
import com.prirevio.core.util.DisplayUtils
import com.prirevio.core.util.Preference

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.properties.Delegates

import org.json.JSONObject

open class MyApplication : Application() {
    /**
     * The companion keeps static references to an Activity and a Context, which is what the lint
     * suppression covers.
     */
    @SuppressLint("StaticFieldLeak")
    companion object {
        /**
         * This must be assigned before a 502 response or a sync end arrives, because those paths
         * read it without the isInitialized check that toast uses.
         */
        lateinit var currentActivity: ComponentActivity
        /**
         * This is set once in onCreate and stays null before that.
         */
        var socket: SocketWs? = null
        // The getter keeps another JVM name so callers may also write getSelf().
        @get:JvmName("selfValue")
        var self: UserModel? = null
        fun getSelf(): UserModel? = self
        /**
         * In the shown code only the 401 branch writes this.
         */
        var start_phone: String = ""
        /**
         * Runs after stored messages change: in onRead when the handler flag is set, after each
         * ack, and once per message at sync end. When it is null, nothing is notified.
         */
        var history: (() -> Unit)? = null
        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns
         * it.
         */
        var context: Context by Delegates.notNull()
            private set

        /**
         * The toast is posted to the current activity's UI thread. It is dropped silently when no
         * activity is set yet or the activity is finishing or destroyed.
         */
        fun toast(msg: String, delay: Int = Toast.LENGTH_SHORT) {
            if (this::currentActivity.isInitialized && !currentActivity.isFinishing && !currentActivity.isDestroyed) {
                currentActivity.runOnUiThread {
                    Toast.makeText(currentActivity, msg, delay).show()
                }
            }
        }

        var delay: Long = 0
        /**
         * Entries collect here until getLog drains the buffer.
         */
        private val log = StringBuilder("log record start :")
        /**
         * Skips a second "initUser:" entry. It also skips a "cmd::" message once the buffer
         * already holds two or more "cmd::" occurrences, because then indexOf is neither -1 nor
         * equal to lastIndexOf. For example, the first and second cmd entries are kept and the
         * third is dropped. Exceptions are swallowed, so logging never throws to the caller.
         */
        fun addLog(msg: String) {
            try {
                if (log.contains("initUser:") && msg.contains("initUser:")) return
                if (!listOf(
                        -1,
                        log.lastIndexOf("cmd::")
                    ).contains(log.indexOf("cmd::")) && msg.contains("cmd::")
                ) return
                Log.d("ChatService", msg)
                log.append("\n")
                log.append(SimpleDateFormat("HH:mm:ss:ms", Locale.CHINA).format(Date()))
                log.append("  ")
                log.append(msg)
            } catch (e: Exception) {
            }
        }

        /**
         * Returns everything logged so far and empties the buffer. Later calls therefore see only
         * newer entries, and the initUser and cmd limits in addLog start over.
         */
        fun getLog(): String {
            return log.toString().apply {
                log.clear()
            }
        }
    }

    /**
     * Counts sync ends since the process started and is passed to handleMessage. The first sync
     * end gives it the value 1.
     */
    var count = 0
    override fun onCreate() {

        super.onCreate()

        // Assigned first because the socket listener and the companion helpers read context.
        context = applicationContext
        DisplayUtils.init(this)
        // Glide stores its request under this id, so views can still use their plain setTag.
        ViewTarget.setTagId(R.id.tag_glide)
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true)

        // returns true when the user was logged out
        HttpRetro.setLogoutAction { code, message ->
            false.apply {
                // The value of this when is thrown away by apply, so only the explicit return
                // values matter. 401 yields true, and 502 and every other code yield false.
                when (code) {
                    // Ends the session: clears the stored chat token, the user, the socket
                    // connection and the saved token, then opens the start screen with the server
                    // message.
                    401 -> {
                        return@setLogoutAction true.apply {
                            // The mobile number is kept before self is cleared so the start screen
                            // can prefill it; a further 401 after self was cleared keeps it.
                            start_phone = self?.mobile ?: start_phone
                            CommonSQL.getInstance(applicationContext).updateParam("chat_token", "")
                            self = null
                            socket?.disconnect()
                            Preference.putToken("")
                            val intent = Intent()
                            intent.setClassName(applicationContext, "com.prirevio.chat.launch.StartActivity")
                            intent.putExtra("message", message)
                            // Needed because the activity is started from the application context
                            // rather than from an Activity.
                            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                            ActivityCompat.startActivity(applicationContext, intent, null)
                        }

                    }
                    // Opens the busy state screen over the current activity. It does nothing when
                    // the current activity is the splash, start or main screen, or is already
                    // destroyed.
                    502 -> {

                        val activity = currentActivity
                        arrayOf(
                            "com.prirevio.chat.launch.SplashActivity",
                            "com.prirevio.chat.launch.StartActivity",
                            "com.prirevio.chat.launch.MainActivity"
                        ).apply {
                            if (this.contains(activity.componentName.className)) return@setLogoutAction false
                            if (activity.isDestroyed) return@setLogoutAction false
                            val intent = Intent()
                            intent.setClassName(activity, "com.prirevio.chat.launch.StateActivity")
                            intent.putExtra("activity_intent_single_data","busy")
                            ActivityCompat.startActivity(activity, intent, null)
                        }
                    }
                    else -> {
                        false
                    }
                }
            }

        }
        // register TCP event
        val socket = SocketWs(this)
        MyApplication.socket = socket
        socket.listen(object : OnTcpGlobalListener {
            // Keyed by message id, so a repeated id keeps only the latest message. onRead fills
            // the map and onSyncEnd drains it.
            private val sync_last_message = hashMapOf<Long, MessageModel>()
            override fun onRead(head: ByteArray, body: ByteArray) {
                // The callback receives a handler flag and the parsed message. A null message
                // means nothing more is done.
                CommonSQL.getInstance(context).createRecvMessage(context, head, body) { handler, it ->
                    if (it == null) return@createRecvMessage
                    // Messages without content are deleted from storage and never queued.
                    if (it.content == null) {
                        CommonSQL.getInstance(context).dropMessage(it)
                        return@createRecvMessage
                    }
                    // Command notices are never queued. An AlreadyRead notice with a data object
                    // passes msgId and the sender to updateBefore, and its callback forwards the
                    // result to handleAlready when the current activity is a BaseActivity.
                    if (it.type == MessageType.CmdNtf) {
                        if (it.content!!.contains("AlreadyRead")) {
                            DataUtils.getJSONObject(it.content!!, "data")?.also { json ->
                                CommonSQL.getInstance(context)
                                    .updateBefore(json.getLong("msgId"), it.senderId) {

                                        (currentActivity as? BaseActivity)?.handleAlready(
                                            json.getLong("msgId"),
                                            it
                                        )
                                    }
                            }
                        }
                        return@createRecvMessage
                    }
                    //记录订单号和状态
                    if (it.type == MessageType.Transfer) {
                        // A parse failure is only printed, so the message still goes on to storage
                        // and queuing below.
                        try {
                            val mes = JSONObject(it.content)
                            it.orderNum = mes.getString("order")
                            CommonSQL.getInstance(context).updateMessage(it)
                            val state = mes.getInt("state")
                            CommonSQL.getInstance(context).updateOrder(it.orderNum, state)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // RTCState messages are queued straight away. Other messages are queued only
                    // once updateMessageAndHistory calls back.
                    if (it.type == MessageType.RTCState) {
                        sync_last_message[it.messageId] = it
                    } else {
                        CommonSQL.getInstance(context).updateMessageAndHistory(it) {
                            sync_last_message[it.messageId] = it
                        }
                    }
                    if (handler)
                        history?.invoke()
                }
            }

            // A stored message gets the ack code as its status, unless it is an RTCState message.
            // A null id is ignored.
            override fun onAck(messageId: Long?, code: Int) {
                if (messageId != null) {
                    val message = CommonSQL.getInstance(context).loadMessage(messageId)
                    if (message != null && message.type != MessageType.RTCState) {
                        message.apply {
                            status = code
                            CommonSQL.getInstance(context)
                                .updateMessageAndHistory(this) {
                                    history?.invoke()
                                }
                        }

                    }
                }
            }

            override fun onSyncEnd(syncKey: Long) {
                ++count
                // The new sync key is saved to the database and to the in-memory user before the
                // sync reply is sent.
                CommonSQL.getInstance(context).updateParam("sync_key", syncKey.toString())
                self?.apply {
                    sync_key = syncKey
                }
                MyApplication.socket?.sendNormal(SyncSender(34.toByte()))
                // The loop iterates over a copy because sync_last_message is cleared inside the
                // loop after the first message. Iterating the live map would fail.
                val dat = HashMap(sync_last_message)
                Log.d("TCPActionAdapter", "TCP >>> this is MSG_SYNC_END " + dat.size)
                for (it in dat.values) {
                    // Runs for every queued message before any other handling.
                    closeChatService(it)
                    // The content of every queued message is read as a JSON object here.
                    val payload = JSONObject(it.content)
                    // A hidden message is recalled only while the image preview screen is showing.
                    if (JSONObject(it.content).has("ishidden") && currentActivity is ImagePreviewActivity) {
                        recallMessage(it)
                    }
                    // For text messages, known "determine" values become fixed notice texts, some
                    // with an HTML report link. Any other value is used as it is. The result is
                    // stored as an InfoNtf message.
                    if (payload.has("determine") && it.type == MessageType.TxtMsg) {
                        var text = payload.getString("determine")
                        text = when (text) {
                            "warn" -> "当前对话中可能含有敏感词汇，请谨慎聊天。<font color= '#FF9600'>举报</font>"
                            "caution" -> "请警惕任何向你获取或要求你输入账号密码的行为，务必确认对方的身份以及消息链接来源"
                            "illegal" -> "当前对话中可能含有涉嫌不当使用国家机关、国家机关工作人员、国家会议重要活动的名义或形象的内容，经核实涉嫌含有上述相关内容将进行封号处理。<font color= '#FF9600'>举报</font>"
                            "unsafe" -> "与对方发生资金往来可能存在安全风险。请注意核实身份，涉及汇款、转账等务必电话确认，谨防诈骗。<font color= '#FF9600'>举报</font>"
                            else -> text
                        }
                        val mes = JSONObject().put("message", text).put("extra", "")
                        CommonSQL.getInstance(context)
                            .createSendMessage(MessageType.InfoNtf
                                , mes.toString(), if (it.cmd == 4) it.friendModel.friend_id else it.groupModel.chat_group_id, it.cmd)?.apply {
                                (currentActivity as? BaseActivity)?.delayMessage(this)
                            }

                    }
                    // Falls back to 0 when no user is signed in.
                    val sender = self?.chat_id ?: 0L
                    // Blocks this thread for 100 ms per message, so 5 queued messages add at least
                    // 500 ms to the sync end.
                    Thread.sleep(100)
                    val activity = currentActivity

                    // Messages from other senders are routed by type: calls, rooms, or ordinary
                    // messages. The user's own messages always go to handleMessage.
                    if (activity is BaseActivity) {
                        activity.runOnUiThread(Runnable {


                            if (it.senderId != sender) {
                                when (it.type) {
                                    MessageType.RTCMsg -> handlerCall(currentActivity, it)
                                    MessageType.RTCGroup, MessageType.RTCState -> (currentActivity as BaseActivity).handlerRoom(
                                        it
                                    )
                                    else -> (currentActivity as BaseActivity).handleMessage(it, count)
                                }
                            } else {

                                (currentActivity as BaseActivity).handleMessage(it, count)
                            }
                        })
                    } else {

                        // When the current screen is not a BaseActivity, only call messages are
                        // handled, and their "event" field decides what happens.
                        if (listOf(MessageType.RTCMsg, MessageType.RTCGroup).contains(it.type)) {
                            activity.runOnUiThread(Runnable {
                                when (JSONObject(it.content).getString("event")) {
                                    "cancel", "timeout", "finish", "reject", "busy" -> {
                                        // Any ending event resets the tracked chat message id to
                                        // 0.
                                        BaseActivity.currentChatMessageId = 0
                                    }
                                    "call" -> {
                                        if (MessageType.RTCMsg == it.type) {
                                            // Launching the waiting screen is handed to callHome
                                            // as its block, together with 999 and the current
                                            // activity.
                                            ActivityUtils.callHome(999, currentActivity) {
                                                val intent = Intent()
                                                intent.setClassName(
                                                    applicationContext,
                                                    "com.prirevio.chat.chat.WaitRTCActivity"
                                                )
                                                intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                                                intent.putExtra(
                                                    "message",
                                                    it.messageId
                                                )
                                                ActivityCompat.startActivity(
                                                    applicationContext,
                                                    intent,
                                                    null
                                                )
                                            }
                                        } else if (MessageType.RTCGroup == it.type) {
                                            // Searches the extra array for the entry whose chat_id
                                            // matches the signed-in user. If there is no user or
                                            // no match, nothing happens.
                                            DataUtils.getJSONArray(it.content, "extra")
                                                ?.apply {
                                                    for (i in 0 until length()) {
                                                        val item = getJSONObject(i)
                                                        val chat_id = item.getLong("chat_id")
                                                        self?.also { user ->
                                                            if (chat_id == user.chat_id) {
                                                                val next = {
                                                                    val intent = Intent()
                                                                    intent.setClassName(
                                                                        currentActivity,
                                                                        "com.prirevio.chat.chat.RoomCallActivity"
                                                                    )
                                                                    intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                                                                    intent.putExtra(
                                                                        "message",
                                                                        it.messageId
                                                                    )
                                                                    startActivity(intent)

                                                                }
                                                                // This is set before callHome, so the room screen's
                                                                // message id is tracked even before the block runs.
                                                                BaseActivity.currentChatMessageId =
                                                                    it.messageId
                                                                ActivityUtils.callHome(
                                                                    998,
                                                                    currentActivity
                                                                ) { next() }

                                                                // Stops the search after the first matching entry.
                                                                return@Runnable
                                                            }
                                                        }
                                                    }
                                                }
                                        }


                                    }
                                    else -> {

                                    }
                                }
                            })
                        }


                    }
                    // Runs once for every message in the snapshot. When the snapshot is empty,
                    // neither this nor the clear runs.
                    history?.invoke()
                    sync_last_message.clear()
                }
            }

            // Asks the server to sync from the announced key.
            override fun onNotify(syncKey: Long) {
                MyApplication.socket?.sendNormal(SyncSender(26.toByte(), syncKey))
            }
        })
    }

    /**
     * The base version only logs the call message. It runs on the UI thread for call messages from
     * other senders while a BaseActivity is showing.
     */
    open fun handlerCall(activity: Activity, it: MessageModel) {
        addLog("recv id =" + it.messageId + " content =" + it.content + " sender = " + it.senderId + " ")


    }

    /**
     * Empty hook. It is called at sync end for hidden messages while the image preview is showing.
     */
    open fun recallMessage(message: MessageModel) {

    }
    /**
     * Empty hook. It is called at sync end for every queued message, before the other handling.
     */
    open fun closeChatService(message: MessageModel) {

    }
}
