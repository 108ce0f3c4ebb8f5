/*
 * Runs a one-to-one chat screen on top of BaseChatActivity, with a ChatAdapter whose target is the
 * friend id. The friend's profile comes from an HTTP call and the local CommonSQL store. Message
 * pages are read from CommonSQL into the adapter, and expired rows are deleted as they load. The
 * toolbar and bottom buttons open transfer, settings, the self-destruct timer panel and voice or
 * video calls. The activity is on RxBus from onCreate to onDestroy, where it learns of recalled
 * images and closes a preview showing one. While resumed, a handler repeats adapter retention
 * handling every 900 ms until onPause.
 */
package com.prirevio.chat.chat

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.prirevio.chat.R
import com.prirevio.chat.chat.rtc.SingleChatService
import com.prirevio.core.MyApplication
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.glide.OnPicturePreviewListener
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.WheelPicker
import org.json.JSONObject

class SingleChatActivity : BaseChatActivity() {

    /**
     * RxBus subscriber for recalled messages. It only reacts to image messages (cmd 4, the same
     * value initCmd returns) from the friend this screen targets. It reads imageUri from the
     * message's JSON content and adds it to the recalled list. If that image is the one being
     * previewed now, it shows a recall toast and finishes MyApplication.currentActivity.
     * JSONObject.getString throws if content has no imageUri key.
     */
    @Subscribe
    fun recallPicMessage(recallMessage: MessageModel?) {
        recallMessage?.let {
            val friendModel = it.friendModel
            if (friendModel.friend_id == mAdapter!!.target && it.cmd == 4 &&
                it.type == MessageType.ImgMsg
            ) {
                val string = JSONObject(it.content).getString("imageUri")
                if (string.isNotEmpty()) {
                    recallPicMessageList.add(string)
                    if (currentPreviewUrl == string) {
                        MyApplication.toast("图片已被撤回")
                        MyApplication.currentActivity.finish()
                    }
                }
            }
        }
    }

    /**
     * Image URIs recalled while this screen is open. They are checked both when a recall event
     * arrives and when the preview moves to a URL, and the list is cleared in onResume and
     * onDestroy.
     */
    private val recallPicMessageList: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)

        // This covers the reverse order: the recall arrived first and the preview only later
        // reaches that image. The listener stores the URL so later recall events can match it, and
        // it closes the preview at once if the URL is already recalled.
        mAdapter!!.setPicturePreviewListener(object : OnPicturePreviewListener {
            override fun currentPosition(url: String) {
                currentPreviewUrl = url
                if (recallPicMessageList.contains(url)) {
                    MyApplication.toast("图片已被撤回")
                    MyApplication.currentActivity.finish()
                }
            }
        })
    }

    /**
     * "-1" marks that no image is being previewed, so no recalled URI compares equal until the
     * preview reports one; onResume resets it to this.
     */
    private var currentPreviewUrl = "-1"

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
        recallPicMessageList.clear()
    }

    override fun initAdapter(): ChatAdapter? {
        return ChatAdapter(mContext!!, findViewById(R.id.rvChat), object : OnAvatarHandle {
            override fun onTextBack(item: MessageModel, view: View?) {//退回编辑框
                // The message's JSON "content" field is appended, not set, so any text already in
                // the input box stays in front of it.
                val string = JSONObject(item.content).getString("content")
                findViewById<EditText>(R.id.etChat).append(string)
            }

            override fun handleAvatar(item: MessageModel, holder: RecyclerView.ViewHolder) {
                val iv_avatar = holder.itemView.findViewById<ImageView>(R.id.iv_avatar)
                val thisContext = mContext!!
                // The avatar comes from the stored friend record for the adapter target; when that
                // record is missing, no image is loaded and no click listener is attached.
                val loadFriend =
                    CommonSQL.getInstance(thisContext).loadFriend(mAdapter!!.target)
                loadFriend?.let {
                    GlideLoader.loadRound(mContext, it.avatar, iv_avatar)
                    iv_avatar.setOnClickListener {
                        ActivityUtils.goPageByRelation(mContext!!, loadFriend, "5")
                    }
                }
            }
        })
    }

    override fun initClick(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View?) {
                when (view!!.id) {
                    R.id.f_transfer, R.id.rb2 -> {//转账
                        // Without a logged-in user the click does nothing. When realname or id_no
                        // is empty, the auth dialog is shown instead of the transfer page.
                        val self = MyApplication.self ?: return
                        if (self.realname.isNullOrEmpty() || self.id_no.isNullOrEmpty()) {
                            CustomDialog.authDialogShow(mContext!!)
                            return
                        }
                        val intent =
                            Intent(mContext!!, TransformActivity::class.java).putExtra(
                                "activity_intent_single_data",
                                mAdapter!!.target.toString()
                            )
                        // The friend id goes as a string extra, and the outcome comes back under
                        // REQUEST_FOR_CHAT_TRANSFORM in the activity result handling.
                        startActivityForResult(intent, ActivityUtils.REQUEST_FOR_CHAT_TRANSFORM)
                    }
                    R.id.tv_title -> {//单聊设置
                        val intent = Intent()
                        intent.setClass(mContext!!, SingleSettingActivity::class.java)
                        intent.putExtra(
                            "activity_intent_single_data",
                            mAdapter!!.target.toString()
                        )
                        startActivityForResult(intent, 233)
                    }
                    R.id.f_fire, R.id.rb5 -> {
                        // The panel is set up by initFire before it is appended as the last child
                        // of root. It then animates from y offset 0 to its own measured height
                        // over 200 ms.
                        view(R.layout.bottom_fire)?.let { v ->
                            initFire(v)
                            val height = v.height.toFloat()
                            val translateAnimation =
                                TranslateAnimation(0f, 0f, 0f, height)
                            findViewById<LinearLayout>(R.id.root).addView(v)
                            translateAnimation.duration = 200L
                            v.startAnimation(translateAnimation)
                        }

                    }
                    R.id.f_voice, R.id.ivVideo -> {//视频
                        // The video call starts only after permissionCall grants request 106, and
                        // the function radio group is then unchecked so no tab stays selected.
                        ActivityUtils.permissionCall(
                            mContext!!,
                            106
                        ) {
                            SingleChatService.send(mContext!!, "video", mAdapter!!.target)
                            findViewById<RadioGroup>(R.id.rgFun).clearCheck()
                        }
                    }
                    R.id.f_phone, R.id.ivVoice -> {//语音
                        // The voice call needs RECORD_AUDIO under request code 105. It sends
                        // "voice" to SingleChatService and clears the radio group the same way as
                        // video.
                        ActivityUtils.permission(
                            mContext!!, Manifest.permission.RECORD_AUDIO,
                            105
                        ) {
                            SingleChatService.send(mContext!!, "voice", mAdapter!!.target)
                            findViewById<RadioGroup>(R.id.rgFun).clearCheck()
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    fun initFire(v: View) {
        val wheelPicker = v.findViewById<WheelPicker>(R.id.wheel)
        // The wheel opens on the current retention value's index in timeInt; indexOf returns -1
        // when the value is not in that list.
        wheelPicker.currentPosition = WheelPicker.timeInt.indexOf(messageRetention)
        v.findViewById<TextView>(R.id.tvOK).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val cp = wheelPicker.currentPosition
                val i = WheelPicker.timeInt.get(cp)
                // The chosen timeInt value is sent to the server as the friend's
                // message_retention, with the OK view passed along. Local state and UI change only
                // in the success callback.
                HttpEngine.updateFriend(
                    mContext!!,
                    mAdapter!!.target,
                    "message_retention",
                    i.toString(),
                    v.findViewById<TextView>(R.id.tvOK)
                ) {
                    messageRetention = i
                    findViewById<RadioGroup>(R.id.rgFun).clearCheck()
                    val root = findViewById<LinearLayout>(R.id.root)
                    // The fire panel was appended by addView. When root has more than six
                    // children, the child at index 6 is removed, closing the panel.
                    if (root.childCount > 6) {
                        root.removeViewAt(6)
                    }
                    // Wheel position 0 restores the plain rb5 icon and default hint. Any other
                    // position shows the fire icon and a hint that names the picked wheel label.
                    if (cp == 0) {
                        findViewById<RadioButton>(R.id.rb5).setButtonDrawable(R.drawable.btn_5)
                        findViewById<EditText>(R.id.etChat).hint = "你想说点什么"
                    } else {
                        findViewById<RadioButton>(R.id.rb5).setButtonDrawable(R.drawable.ic_icon_chat_fire1)
                        findViewById<EditText>(R.id.etChat).hint =
                            "发送的消息将在'${wheelPicker.dataList[cp]}'后删除"

                    }
                }
            }
        })
    }

    override fun doBusiness() {//准备属性数据和视图绑定数据
        super.doBusiness()

        // On success the friend is saved locally, the title is set, and messageRetention is
        // stored. A retention of 0 keeps the default hint.
        HttpRetro.req(HttpRetro.api.friend(mAdapter!!.target.toString()), success = { json ->
            CommonSQL.getInstance(mContext!!).insertFriend(json.data)
            findViewById<TextView>(R.id.tvTitle).text = json.data.getNewName()
            messageRetention = json.data.message_retention
            if (messageRetention == 0) {
                findViewById<EditText>(R.id.etChat).hint = "你想说点什么"
            } else {
                findViewById<RadioButton>(R.id.rb5).setButtonDrawable(R.drawable.ic_icon_chat_fire1)
                // The label is found by the value's index in timeInt, used against mDataList, so
                // both lists must stay aligned index for index.
                val s = WheelPicker.mDataList.get(WheelPicker.timeInt.indexOf(messageRetention))
                findViewById<EditText>(R.id.etChat).hint = "发送的消息将在'${s}'后删除"
            }
        })

        val loadHistory = CommonSQL.getInstance(mContext!!).loadHistory(mAdapter!!.target, 4)
        loadHistory?.let { history ->
            if (history.unReadCount < 15) {
                findViewById<TextView>(R.id.tvNew).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvNew).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvNew).text = "${history.unReadCount}条新消息"
                findViewById<TextView>(R.id.tvNew).setOnClickListener {
                    findViewById<TextView>(R.id.tvNew).visibility = View.GONE
                    // For example, 20 unread gives all = 22. If the adapter holds 8 items, limit
                    // is 14 rows read from offset sqlCount, so the newest unread plus two earlier
                    // messages are loaded.
                    val all = history.unReadCount + 2
                    // Keeps the smallest timestamp among inserted rows for the marker item. It
                    // stays Int.MAX_VALUE when nothing is inserted, such as in the scroll branch.
                    var timeStamp = Int.MAX_VALUE
                    if (mAdapter!!.itemCount < all) {
                        val limit = all - mAdapter!!.getItemCount()
                        val list =
                            CommonSQL.getInstance(mContext!!).findListWithPageByFriendId(
                                mAdapter!!.target,
                                mAdapter!!.sqlCount,
                                limit
                            )
                        list?.let {
                            for (item in list) {
                                // A row expires when expireTime is non-zero and not later than now
                                // plus MyApplication.delay; such rows are deleted instead of
                                // shown.
                                if (item.expireTime != 0L && item.expireTime <= System.currentTimeMillis() + MyApplication.delay) {
                                    CommonSQL.getInstance(mContext!!).dropMessage(item)
                                } else {
                                    if (timeStamp > item.timeStamp)
                                        timeStamp = item.timeStamp
                                    mAdapter!!.insertOrReplaceItem(item, false)
                                }
                            }
                        }
                    } else {
                        // Since all is unReadCount + 2, indexOf here always equals 2.
                        val indexOf = all - history.unReadCount
                        findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(indexOf)
                    }
                    // The "latest messages below" divider is added at the earliest inserted
                    // timestamp, so it sorts just above the loaded unread block.
                    val infoItem = mAdapter!!.createInfoItem("以下为最新消息", timeStamp)
                    mAdapter!!.insertOrReplaceItem(infoItem, false)

                    findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
                }
            }

        }
        // Pull-to-refresh asks for the next page from offset sqlCount and ends the refresh
        // indicator after 200 ms.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadMorenNew(mAdapter!!.sqlCount)
                refreshLayout.finishRefresh(200)
            }
        })

        // The first page loads from offset 0; with an empty result, loadMorenNew clears the
        // adapter.
        loadMorenNew(0)
        mAdapter!!.sendAlready()  //开始发送消息
        val intent = intent
        val extras = intent.extras
        // A "call" extra starts a call of that type with the friend right after the screen is
        // filled.
        if (extras != null && extras.containsKey("call")) {
            val stringExtra = intent.getStringExtra("call")
            stringExtra?.let { SingleChatService.send(mContext!!, it, mAdapter!!.target) }
        }
        // When the adapter is empty this scrolls to position -1.
        findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(mAdapter!!.getItemCount() - 1)
    }

    override fun initCmd(): Int {
        // 4 is the cmd value for one-to-one chat, matching the filters in recallPicMessage and
        // loadHistory.
        return 4
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            val extras = intent!!.extras
            // A "call" extra sends an RTCMsg with the call type, this user's chat_id as offer (0L
            // without a user) and event "call". The callback shows the warning frame for status
            // 504 and hides it otherwise.
            if (extras != null && extras.containsKey("call")) {
                mAdapter!!.sendMessage(
                    MessageType.RTCMsg,
                    createJSON()!!.put("type", intent!!.getStringExtra("call"))
                        .put("offer", (MyApplication.self)?.chat_id ?: 0L)
                        .put("event", "call")
                ) //开始发送消息
                { model ->
                    val status = model.status
                    if (status == 504) {
                        findViewById<FrameLayout>(R.id.f_warn).visibility = View.VISIBLE
                    } else {
                        if (findViewById<FrameLayout>(R.id.f_warn).visibility == View.VISIBLE) {
                            findViewById<FrameLayout>(R.id.f_warn).visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * The time argument is used as the page offset. With no rows, a toast appears if more than 10
     * items are shown, and offset 0 clears the adapter.
     */
    private fun loadMore(time: Int) {
        val thisContext = mContext
        val list = CommonSQL.getInstance(
            thisContext!!
        ).findListWithPageByFriendId(mAdapter!!.target, time)
        if (list == null || list.isEmpty()) {
            if (mAdapter!!.getItemCount() > 10) {
                Toast.makeText(thisContext, "没有更早的消息了", Toast.LENGTH_SHORT).show()
            }
            if (time == 0) {
                mAdapter!!.clear()
            }
        } else {
            for (messageModel in list) {
                // Expired rows are deleted. Rows still at status 0 are saved as 504 before
                // display; other rows are inserted unchanged.
                if (messageModel!!.expireTime <= System.currentTimeMillis() + MyApplication.delay && messageModel.expireTime != 0L) {
                    CommonSQL.getInstance(mContext!!).dropMessage(messageModel)
                } else {
                    if (messageModel.status == 0) {
                        messageModel.status = 504
                        CommonSQL.getInstance(mContext!!).updateMessage(
                            messageModel
                        )
                        mAdapter!!.insertOrReplaceItem(messageModel, false)
                    } else {
                        mAdapter!!.insertOrReplaceItem(messageModel, false)
                    }
                }
            }
        }
    }

    //首条更早的为最新数据（未读）
    private fun loadMorenNew(time: Int) {
        // The anchor is the timestamp of the adapter's last item, or -1 when the adapter is empty.
        // Up to 10 rows are then read from the given offset.
        var timeStamp = -1
        if (mAdapter!!.data != null && mAdapter!!.data.isNotEmpty()) {
            timeStamp = mAdapter!!.data[mAdapter!!.getData().size - 1].timeStamp
        }
        val thisContext = mContext
        val list = CommonSQL.getInstance(
            thisContext!!
        ).findListWithPageByFriendId(mAdapter!!.target, time, timeStamp, 10)
        if (list == null || list.isEmpty()) {
            if (mAdapter!!.getItemCount() > 10) {
                Toast.makeText(thisContext, "没有更早的消息了", Toast.LENGTH_SHORT).show()
            }
            if (time == 0) {
                mAdapter!!.clear()
            }
        } else {
            mAdapter!!.refreshListData(list, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Preview tracking starts fresh on every resume, so URLs recalled before the pause no
        // longer close a preview.
        currentPreviewUrl = "-1"
        recallPicMessageList.clear()
        // Name and retention are reread from the local friend row, so changes made in the settings
        // or fire screens show on return.
        val loadFriend = CommonSQL.getInstance(mContext!!)
            .loadFriend(mAdapter!!.target)

        loadFriend?.let {
            findViewById<TextView>(R.id.tvTitle).text = it.getNewName()
            messageRetention = it.message_retention
        }
        // After the screen becomes visible again, unread messages after the last item's timestamp
        // (-1 when empty) are merged in via refreshOldNew.
        if (visibleAgain) {//重新可见状态
            var timeStamp = -1
            if (mAdapter!!.data != null && mAdapter!!.data.isNotEmpty()) {
                timeStamp = mAdapter!!.data[mAdapter!!.getData().size - 1].timeStamp
            }
            //查询未读消息，添加更新
            val list = CommonSQL.getInstance(
                mContext!!
            ).findListUnReadMsgByFriendId(mAdapter!!.target, timeStamp)
            list?.let { mAdapter!!.refreshOldNew(it) }
        }
        // The runnable reposts itself every 900 ms to run handlerRetention. onResume posts a new
        // one each time, so onPause must remove it to avoid stacked loops.
        handler?.post(object : Runnable {
            override fun run() {
                mAdapter!!.handlerRetention()
                handler?.postDelayed(this, 900)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Passing null drops every pending callback and message on this handler, which stops the
        // retention loop while paused.
        handler?.removeCallbacksAndMessages(null)
    }
}
