/*
 * Shows an incoming room-call screen for a message loaded from the local store by the id in the
 * bundle. It fills in the inviter and the room members from two HTTP requests, and plays the
 * default ringtone in a loop while waiting. The user can decline, which sends a leave request and
 * a "quit" state message over the socket, or accept, which opens RoomActivity for the room.
 * initView, the click handlers and the quit message all read messageModel, so initData must have
 * loaded it first. The ringtone is started in doBusiness and released by whichever of onStop or
 * onDestroy runs first.
 */
package com.prirevio.chat.chat

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.StateBean
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.tcp.ChatSender
import com.prirevio.core.tcp.OnTcpWriteListener

import org.json.JSONObject

class RoomCallActivity : BaseActivity() {

    /**
     * Its content is parsed as JSON holding an "offer" key, and its receiverId serves as the room
     * id (gid) for the room, leave and accept calls.
     */
    var messageModel: MessageModel? = null
    private var ringtone: MediaPlayer? = null // 响铃类

    override fun bindLayout(): Int {
        return R.layout.activity_room_call
    }

    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            messageModel = CommonSQL.getInstance(mContext!!).loadMessage(bundle.getLong("message"))
        }
        // finish() does not stop this method, so it returns here and the room listener below is
        // not registered. initView also returns early when messageModel is null.
        if (messageModel == null) {
            Toast.makeText(mContext, "数据有误", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Each room message must carry JSON content with an "event" key. Only "dismiss" acts: a
        // toast after 500 ms, then finish 500 ms later, so the screen closes about one second
        // after the event. Any other event is only logged.
        onRoom = {
                message ->
            val state = JSONObject(message.content).getString("event")
            handler?.postDelayed({
                Log.d("RoomCallActivity", state)
                when (state) {
                    "dismiss" -> {
                        Toast.makeText(mContext, "已解散", Toast.LENGTH_SHORT).show()
                        setCurrentChatMessageId(0L)
                        handler?.postDelayed({ finish() }, 500)
                    }
                }
            }, 500)
        }
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        if (messageModel == null) return
        val chat_id = messageModel!!.content
        val gid = messageModel!!.receiverId
        // The "offer" value from the stored message's JSON content picks the inviter whose name
        // and round avatar fill the header.
        HttpRetro.req(
            api = HttpRetro.api.friendChat(JSONObject(chat_id).getString("offer")),
            success = {
                findViewById<TextView>(R.id.nameA).text = it.data.newName
                GlideLoader.loadRound(mContext as Activity?, it.data.avatar, findViewById<ImageView?>(R.id.avatarA))
            })

        HttpRetro.req(api = HttpRetro.api.room(gid.toString()), success = {
            val roomMember = it.data
            val count = (roomMember?.size ?: 1) - 1
            findViewById<TextView>(R.id.tv_count).text = "还有${count} 人参与聊天"
            findViewById<ImageView>(R.id.loadAW).post {

                (findViewById<ImageView>(R.id.loadAW).background as AnimationDrawable?)?.start()
            }
            findViewById<RecyclerView>(R.id.rv_member).layoutManager =
                GridLayoutManager(mContext, count.coerceIn(1, 5), GridLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rv_member).adapter =
                object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    // Counts only the non-admin members, matching the list that onBindViewHolder
                    // indexes.
                    override fun getItemCount(): Int = it.data?.count { item -> item.detail.is_admin == 0 } ?: 0

                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                        return object :
                            RecyclerView.ViewHolder(
                                LayoutInflater.from(parent.context).inflate(R.layout.item_single_image, parent, false)
                            ) {
                        }
                    }

                    // The filtered list is rebuilt on every bind, and position indexes that
                    // filtered list, not it.data. This is why getItemCount must apply the same
                    // is_admin == 0 filter.
                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                        // 只显示非管理员成员的头像
                        GlideLoader.loadRound(mContext as Activity?, it.data!!.filter { item ->
                            item.detail.is_admin == 0
                        }[position].detail.user_info.avatar,holder.itemView.findViewById<ImageView?>(R.id.ivImg))
                    }
                }
        })

        findViewById<Button>(R.id.cancelAW)
            .setOnClickListener {
               // The leave request is fire-and-forget: its result is ignored, and the quit message
               // below is sent without waiting for it.
               HttpRetro.req(HttpRetro.api.leaveRoom(
                    mapOf(
                        "gid" to messageModel?.receiverId,
                        "chat_id" to listOf(messageModel?.userModel?.chat_id)
                    )
                ), success = {
                })

                // messageId is the current time in milliseconds, and timeStamp is the same value
                // in whole seconds. For example, 1500000000999 becomes 1500000000.
                val message = MessageModel().apply {
                    messageId = System.currentTimeMillis()
                    cmd = 8
                    objName = MessageType.RTCState.rcName
                    content = (
                        StateBean(
                            "",
                            "quit",
                            null
                        )
                    ).toJson()
                    senderId = messageModel?.userModel?.chat_id ?: 0L
                    receiverId = messageModel?.receiverId ?: 0L
                    timeStamp = (messageId / 1000).toInt()
                }
                MyApplication.socket?.sendMessage(
                    ChatSender(message),
                    object : OnTcpWriteListener {
                        // The socket listener is tied to this send through the same messageId as
                        // the quit message.
                        override val messageId: Long = message.messageId

                        // The screen closes whatever write code comes back. finish is routed
                        // through runOnUiThread so it runs on the main thread, whichever thread
                        // calls onWrite.
                        override fun onWrite(code: Int) {
                            setCurrentChatMessageId(0L)
                            runOnUiThread {
                                finish()
                            }
                        }
                    }
                )
            }

        findViewById<Button>(R.id.agreeAW)
            .setOnClickListener {
                val intent = Intent()
                intent.setClass(mContext!!, RoomActivity::class.java)
                // The room id is handed over as a string under this extra key, and this screen
                // closes right after launching the room.
                intent.putExtra("activity_intent_single_data", gid.toString())
                ActivityCompat.startActivity(mContext!!, intent, null)
                finish()
            }
    }

    override fun doBusiness() {
        try {
            // Any failure in looking up or creating the player is caught and only printed, so the
            // call screen still works without sound. A null player from create is covered by the
            // safe calls.
            val notification = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
            ringtone = MediaPlayer.create(this, notification)
            ringtone?.isLooping = true
            ringtone?.start()  //开始指定铃声
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 一分钟无应答则关闭
        handler?.postDelayed({
            Toast.makeText(mContext, "无应答", Toast.LENGTH_SHORT).show()
            setCurrentChatMessageId(0L)
            handler?.postDelayed({ finish() }, 500)
        }, 60 * 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // onStop normally runs first and sets ringtone to null, so these calls usually do
            // nothing here. The try block keeps any player-state exception from crashing teardown.
            ringtone?.reset() //停止响铃
            ringtone?.prepare()
            ringtone?.stop()
            ringtone?.release()
            ringtone = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            // Stopping here silences the ring as soon as the screen leaves the foreground, for
            // example when accept opens RoomActivity.
            ringtone?.reset() //停止响铃
            ringtone?.prepare()
            ringtone?.stop()
            ringtone?.release()
            ringtone = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
