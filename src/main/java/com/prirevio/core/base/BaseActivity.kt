/*
 * Shared base for the app's activities: it runs a fixed setup sequence on creation, shows a
 * loading dialog through a handler, styles the status bar, and routes incoming chat and call
 * messages. Chat messages go first to the shared OnMessageFilter of the screen that owns the
 * conversation; otherwise, unless muted, they become a banner attached near the top of the window.
 * Call messages update a current call id kept in the companion object, which the busy checks, the
 * call launchers and onRequestPermissionsResult all read. The companion's onCall and onRoom
 * callbacks let other screens observe call and room events.
 */
package com.prirevio.core.base

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.prirevio.core.MyApplication
import com.prirevio.core.R
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.tcp.ChatSender
import com.prirevio.core.tcp.OnMessageFilter
import com.prirevio.core.tcp.OnTcpWriteListener
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.DataUtils
import com.prirevio.core.util.DisplayUtils
import com.prirevio.core.util.EmojiUtils
import com.prirevio.core.util.RtcUtil

import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import kotlin.math.abs

import org.json.JSONObject

abstract class BaseActivity : AppCompatActivity(), IBaseView {
    // The getters keep other JVM names so callers may also write getMContext() / getAgentStr().
    @get:JvmName("mContextValue")
    var mContext: BaseActivity? = null
        protected set
    @get:JvmName("agentStrValue")
    var agentStr: String? = null
        protected set
    fun getMContext(): BaseActivity? = mContext
    fun getAgentStr(): String? = agentStr
    /**
     * Set to false in onPause and back to true in onResume; it starts as true before the first
     * resume.
     */
    var isForeground = true
    /**
     * Created in onCreate and null before that, so loading-dialog requests made earlier are
     * dropped.
     */
    var handler: BaseHandler? = null
        private set
    /**
     * Built lazily by BaseHandler on the first START_LOADING and then reused; STOP_LOADING hides
     * it rather than dismissing it, and onDestroy clears it.
     */
    private var loadingDialog: AlertDialog? = null
    /**
     * The view inflated from bindLayout(); it stays null when the layout id is 0 or less, and
     * delayMessage then does nothing.
     */
    protected var rootView: View? = null
    /**
     * Time in ms of the most recent start request, which startActivityForResult uses to drop
     * repeats.
     */
    private var mActivityJumpTime: Long = 0
    /**
     * Cancelled on pause and resume and cleared on destroy.
     */
    private var vibrator: Vibrator? = null
    /**
     * On API 21 and later this lets content draw under the status bar and paints the bar with
     * color; the default 0 is a fully transparent ARGB value.
     */
    protected fun fullStatus(color: Int = 0) {
        if (Build.VERSION.SDK_INT >= 21) {
            val decorView = window.decorView
            val option = (//全屏展示，状态栏不收回，不隐藏
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color // 状态栏设置颜色
        } else {
            val window = window
            val winParams = window.attributes
            winParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            winParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            window.attributes = winParams
        }
    }

    /**
     * Hooks run in this order: initData with the intent extras, bindLayout whose id setBaseView
     * inflates, initView with the inflated root (null if there is no layout), then doBusiness.
     * agentStr is read from the extras under the agent key before any hook runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        handler = BaseHandler(this)
        val intent = intent
        val args = intent.extras
        agentStr = args?.getString(agent)
        initData(args)
        setBaseView(bindLayout())
        initView(savedInstanceState, rootView)
        doBusiness()
    }

    /**
     * 全屏的
     */
    fun funllScreen() {
        // requestWindowFeature only works before content is set, and onCreate here sets the
        // content, so a subclass must call this before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * Goes through the handler so it can be called off the main thread; arg1 and arg2 stay 0, so
     * the dialog is not cancelable and is not hidden automatically.
     */
    fun showLoadingDialog() {
        val handler = handler
        if (handler != null) {
            val message = Message()
            message.what = START_LOADING
            handler.sendMessage(message)
        }
    }

    /**
     * Also queued, so it takes effect after any START_LOADING sent earlier; the dialog is only
     * hidden, not destroyed.
     */
    fun dismissLoadingDialog() {
        val handler = handler
        if (handler != null) {
            val message = Message()
            message.what = STOP_LOADING
            handler.sendMessage(message)
        }
    }

    /**
     * isDark true calls StatusBarUtil.setLightMode and false calls setDarkMode; the parameters are
     * nullable but forced with !!, so an explicit null throws NullPointerException.
     */
    fun setStatusBarColor(color: Int? = Color.parseColor("#f7f7f7"), isDark: Boolean? = true) {
        StatusBarUtil.setColor(this, color!!, 1)
        if (isDark!!) {
            StatusBarUtil.setLightMode(this)
        } else {
            StatusBarUtil.setDarkMode(this)
        }
    }

    /**
     * Same mode switch as setStatusBarColor, but makes the status bar translucent instead of
     * coloring it.
     */
    fun setTranslucent(isDark: Boolean? = true) {
        StatusBarUtil.setTranslucent(this, 1)
        if (isDark!!) {
            StatusBarUtil.setLightMode(this)
        } else {
            StatusBarUtil.setDarkMode(this)
        }
    }


    private fun setBaseView(layoutResID: Int) {
        // A layout id of 0 or less means the subclass sets its own content, and rootView stays
        // null.
        if (layoutResID <= 0) {
            return
        }
        rootView = LayoutInflater.from(mContext).inflate(layoutResID, null)
        setContentView(rootView)
    }

    override fun onStop() {
        super.onStop()
        if (null != loadingDialog) {
            loadingDialog!!.dismiss()
        }
        // Drops every queued loading message and pending auto-hide, so a START_LOADING sent before
        // the stop is not shown later.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
        if (null != loadingDialog) {
            // The dialog is hidden on return to the foreground, so a loading state does not carry
            // over from pause to resume and must be requested again.
            loadingDialog!!.hide()
        }
        if (null != vibrator) {
            vibrator!!.cancel()
        }
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
        if (null != loadingDialog) {
            loadingDialog!!.dismiss()
        }
        if (null != vibrator) {
            vibrator!!.cancel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the dialog and vibrator references so they do not hold the destroyed window.
        loadingDialog = null
        vibrator = null
    }

    /**
     * Activity.startActivity also routes through this method, so ordinary starts are throttled as
     * well.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // 1秒内的重复跳转不处理
        if (System.currentTimeMillis() > mActivityJumpTime + 1000) {
            super.startActivityForResult(intent, requestCode, options) //设置 ，先保存当前跳转时间，延迟1秒后的时间就可以跳转
        }
        // The time is updated even for skipped requests, so in a burst of taps less than 1 s apart
        // only the first one starts: with 0 stored, a tap at 5000 starts and stores 5000, a tap at
        // 5600 fails 5600 > 6000 and stores 5600, and a tap at 6400 fails 6400 > 6600.
        mActivityJumpTime = System.currentTimeMillis()
    }

    companion object {
        /**
         * Extras key for the single string argument passed between screens; onCreate reads it into
         * agentStr, and the chat launchers put the friend or group id under it.
         */
        const val agent = "activity_intent_single_data"
        /**
         * Message.what codes handled by BaseHandler.
         */
        const val START_LOADING = 10023
        const val STOP_LOADING = 10024

        /**
         * any must be a FragmentActivity, or a Fragment that has a view and a context; otherwise
         * nothing happens. A null or empty t shows the R.id.none frame with a fresh copy of
         * layoutId, and a non-empty t hides the frame and only then calls runback.
         */
        fun showNone(any: Any, t: List<*>?, layoutId: Int, runback: () -> Unit) {
            var noneFrame: FrameLayout? = null
            val mContext: Context?
            if (any is FragmentActivity) {
                noneFrame = any.findViewById(R.id.none)
                mContext = any
            } else if (any is Fragment) {
                noneFrame = any.view
                    ?.findViewById(R.id.none) ?: return
                mContext = any.context ?: return
            } else {
                return
            }
            if (null == t || t.isEmpty()) {
                noneFrame!!.visibility = View.VISIBLE
                noneFrame.removeAllViews()
                // Old children are removed first, so repeated calls do not stack empty-state
                // views.
                noneFrame.addView(LayoutInflater.from(mContext).inflate(layoutId, null as ViewGroup?, false))
            } else {
                noneFrame!!.visibility = View.GONE
                runback()
            }
        }

        /**
         * Shared by all activities; handleMessage, delayMessage and handleAlready hand it the
         * messages whose cmd and target id match its own.
         */
        var onMessageFilter: OnMessageFilter? = null
        /**
         * Id of the call currently tracked, or 0 when there is none; handlerCall sets and clears
         * it, and the busy checks and permission results read it. The setter's JVM name is changed
         * so that setCurrentChatMessageId below can keep that name.
         */
        @set:JvmName("currentChatMessageIdValue")
        var currentChatMessageId = 0L
        fun setCurrentChatMessageId(id: Long) {
            currentChatMessageId = id
        }
        /**
         * Called by handlerCall for every call event that is not dropped as busy.
         */
        var onCall: ((MessageModel) -> Unit)? = null
        /**
         * Called by handlerRoom for RTCState messages.
         */
        var onRoom: ((MessageModel) -> Unit)? = null
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive. arg1 is
     * an auto-hide delay in seconds, and bit 0 of arg2 makes the dialog cancelable: arg1 = 3 hides
     * it after 3000 ms, and arg2 = 3 gives (3 and 1) == 1, so the dialog is cancelable.
     */
    class BaseHandler(activity: BaseActivity) : Handler() {

        private val mActivity = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val time = msg.arg1
            val cancel = msg.arg2
            val activity = mActivity.get()
            when (msg.what) {
                START_LOADING -> {
                    // The dialog is built only once and later START_LOADING messages reuse it, so
                    // the cancelable flag from the first request stays.
                    if (null == activity?.loadingDialog) {
                        val view = LayoutInflater.from(activity)
                            .inflate(R.layout.dialog_loading, null)
                        activity!!.loadingDialog = AlertDialog.Builder(activity)
                            .setView(view)
                            .create()
                        activity.loadingDialog?.setCancelable((cancel and 1) == 1)
                        activity.loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        activity.loadingDialog?.window?.setGravity(Gravity.CENTER)
                        activity.loadingDialog?.window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
                    }
                    // show can fail once the window is gone, so errors are only printed.
                    try {
                        activity?.loadingDialog?.show()
                    }catch (e:Throwable){
                        e.printStackTrace()
                    }
                    if (time != 0) {
                        // The delayed hide is queued on this handler, so
                        // removeCallbacksAndMessages in onStop cancels it.
                        this.postDelayed({
                            activity?.loadingDialog?.hide()
                        }, (time * 1000).toLong())
                    }
                }
                STOP_LOADING -> {
                    activity?.loadingDialog?.hide()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Passes a read receipt to the filter on the UI thread when the item belongs to the filter's
     * conversation: cmd 4 compares friendModel.friend_id with filterTargetId, and any other cmd
     * compares groupModel.chat_group_id.
     */
    fun handleAlready(messageId: Long, item: MessageModel) {
        onMessageFilter?.let {
            if (item.cmd == it.cmd) {
                val targetId = if (item.cmd == 4) item.friendModel.friend_id else item.groupModel.chat_group_id
                if (targetId == it.filterTargetId) {
                    runOnUiThread {
                        it.onAlreadyRead(messageId)
                    }
                }
            }
        }
    }

    /**
     * Builds a top-aligned dialog with the same title, text and avatar as the banner in
     * showMsgNotify; tapping it dismisses it and opens the single or group chat screen, with the
     * id put under agent.
     */
    private fun showAlertDialog(item: MessageModel): AlertDialog {
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_notification, null, false)
        val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogStyle).create()
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.window?.setGravity(Gravity.TOP)
        alertDialog.setView(inflate)
        val name: TextView? = inflate.findViewById(R.id.tv_dialog_title)
        val content: TextView? = inflate.findViewById(R.id.tv_dialog_message)
        // Preview text is a fixed label when expireTime is set, type.display for non-text types,
        // and otherwise the content field of the JSON body. Line breaks become spaces, and a
        // single pass that replaces two spaces with one halves each run, so four spaces become
        // two.
        val new_contentString = when {
            item.expireTime != 0L -> "[阅后即焚]"
            item.type != MessageType.TxtMsg -> item.type.display
            else -> JSONObject(item.content).getString("content")
        }.replace("\n", " ")
            .replace("\r", " ")
            .replace("  ", " ")
        name?.text = item.newName
        // Messages with at == 1 get a fixed prefix.
        EmojiUtils.addFacesToTextView(this, content,
            if (item.at == 1) "[有人@你] $new_contentString"
            else new_contentString)
        val rlAvatar = inflate.findViewById<View>(R.id.rlAvatar)
        val ivAvatar = inflate.findViewById<ImageView>(R.id.ivAvatar)
        // cmd 4 shows one round avatar; other cmds fill the group avatar views ll3 and iv1 to iv4
        // instead.
        if (item.cmd == 4) {
            rlAvatar?.visibility = View.GONE
            ivAvatar?.visibility = View.VISIBLE
            GlideLoader.loadRound(this, item.friendModel.avatar, ivAvatar)
            inflate.setOnClickListener {
                alertDialog.dismiss()
                val jumpIntent = Intent()
                jumpIntent.setClassName(mContext!!, "com.prirevio.chat.chat.SingleChatActivity")
                jumpIntent.putExtra(agent, item.friendModel.friend_id.toString())
                startActivity(jumpIntent)
            }
        } else {
            rlAvatar?.visibility = View.VISIBLE
            ivAvatar?.visibility = View.GONE
            item.groupModel.showAvatarByList(inflate.findViewById(R.id.ll3),
                inflate.findViewById(R.id.iv1),
                inflate.findViewById(R.id.iv2),
                inflate.findViewById(R.id.iv3),
                inflate.findViewById(R.id.iv4))
            inflate.setOnClickListener {
                alertDialog.dismiss()
                val jumpIntent = Intent()
                jumpIntent.setClassName(mContext!!, "com.prirevio.chat.chat.GroupChatActivity")
                jumpIntent.putExtra(agent, item.groupModel.chat_group_id.toString())
                startActivity(jumpIntent)
            }
        }
        return alertDialog
    }

    /**
     * Reads the event field of the JSON content, and a body without it throws JSONException. A
     * fresh call that is not busy and that RtcUtil.addCallMessageId accepts becomes the current
     * call and opens WaitRTCActivity through ActivityUtils.callHome. connecting and connected hand
     * over to goCall, while reject, finish, timeout, busy and cancel clear the current call.
     * onCall then runs, except when the call was handled as busy.
     */
    fun handlerCall(item: MessageModel) {
        Log.d("stepRtc", "handlerCall ${localClassName}=======${item.content}")
        val json = JSONObject(item.content)
        val event = json.getString("event")
        when (event) {
            "call" -> {
                // A call is accepted only while messageId + 60000 exceeds MyApplication.delay +
                // now: with id 1000000, delay 0 and now 1050000, 1060000 > 1050000 and it passes;
                // at now 1070000 it is dropped.
                if (item.messageId + 60000 > MyApplication.delay + System.currentTimeMillis()) {
                    if (isBusySingle(item)) {
                        return
                    }
                    if (RtcUtil.addCallMessageId(item.messageId)) {
                        currentChatMessageId = item.messageId
                        // 999 is the request code that onRequestPermissionsResult maps to
                        // WaitRTCActivity, using this same current call id.
                        ActivityUtils.callHome(999, mContext!!) {
                            val intentWaitRTCActivity = Intent()
                            intentWaitRTCActivity.setClassName(applicationContext, "com.prirevio.chat.chat.WaitRTCActivity")
                            // Started from the application context, which requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            intentWaitRTCActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intentWaitRTCActivity.putExtra("message", currentChatMessageId)
                            ActivityCompat.startActivity(applicationContext, intentWaitRTCActivity, null)
                        }
                    }
                }
            }
            "connecting", "connected" -> {
                goCall(item.messageId, item.userModel.chat_id)
            }
            "reject", "finish", "timeout", "busy", "cancel" -> {
                currentChatMessageId = 0L
            }
            else -> {
            }
        }
        onCall?.invoke(item)
    }

    /**
     * Starts SingleChatService with the message id and broadcasts action_answer with self as
     * userId. It opens SingleRTCActivity only when ActivityUtils.isNameRunning does not report it,
     * and all of this runs on the UI thread.
     */
    private fun goCall(msgId: Long, self: Long) {
        Log.d("stepRtc", "goCall")
        runOnUiThread {
            val intentService = Intent()
            startService(intentService.setClassName(mContext!!, "com.prirevio.chat.chat.rtc.SingleChatService")
                .putExtra("message", msgId))
            sendBroadcast(Intent("action_answer").putExtra("userId", self))
            if (!ActivityUtils.isNameRunning(this, "SingleRTCActivity")) {
                Log.d("stepRtc", "SingleRTCActivity is not Running")
                val intent = Intent()
                startActivity(intent.setClassName(mContext!!, "com.prirevio.chat.chat.SingleRTCActivity")
                    .putExtra("message", msgId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    /**
     * Returns true when the incoming call must not open a new call screen, and acts only while a
     * call is tracked and the new id is larger. If the new id is less than 5000 past the tracked
     * one and comes from the tracked call's receiver, the two sides called each other: the new
     * call becomes current, its event is saved as connecting and sent back with sender and
     * receiver swapped, and goCall runs in the write listener's onWrite. With 1000000 tracked,
     * 1003000 qualifies and 1006000 does not.
     */
    private fun isBusySingle(item: MessageModel): Boolean {
        Log.d("stepRtc", "isBusySingle =======${currentChatMessageId}  ${item.messageId} ")
        if (currentChatMessageId != 0L && item.messageId > currentChatMessageId) {
            val currentModel = CommonSQL.getInstance(this).loadMessage(currentChatMessageId)
            Log.d("stepRtc", "isBusySingle ==${currentModel!!.content}\n ${item.content}")
            if (item.messageId > currentChatMessageId
                && item.messageId < currentChatMessageId + 5000
                && item.senderId == currentModel.receiverId) {
                Log.d("stepRtc", "isBusySingle same time ")
                currentChatMessageId = item.messageId
                val model = CommonSQL.getInstance(applicationContext).updateRTCEvent(item.messageId, null, "connecting")
                if (null != model) {
                    val receiverId = item.receiverId
                    model.receiverId = item.senderId
                    model.senderId = receiverId
                    val socket = MyApplication.socket
                    if (null != socket) {
                        socket.sendMessage(ChatSender(model), object : OnTcpWriteListener {
                            override val messageId: Long get() {
                                return item.messageId
                            }

                            override fun onWrite(messageId: Int) {
                                goCall(item.messageId, item.userModel.chat_id)
                            }
                        })
                    }
                }
                return true
            }
            // Otherwise the user counts as busy when ActivityUtils.isNameRunning reports any of
            // these names; a busy reply with swapped ids is sent unless the message is the tracked
            // call itself.
            val isStartEdRoom = ActivityUtils.isNameRunning(this,
                "WaitRTCActivity",
                "SingleRTCActivity",
                "RoomCallActivity",
                "RoomActivity", "ChatService")
            if (isStartEdRoom) {
                if (item.messageId != currentChatMessageId) {
                    val model = CommonSQL.getInstance(applicationContext).updateRTCEvent(item.messageId, null, "busy")
                    if (null != model) {
                        val receiverId = item.receiverId
                        model.receiverId = item.senderId
                        model.senderId = receiverId
                        MyApplication.socket?.sendNormal(ChatSender(model))
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * RTCState messages only reach onRoom. For an RTCGroup call that passes the same 60000
     * freshness rule as handlerCall and is not busy, the extra array is scanned for the signed-in
     * user's chat_id. On the first match the call becomes current and RoomCallActivity opens
     * through callHome with code 998; if MyApplication.self is null or extra is missing, nothing
     * opens.
     */
    fun handlerRoom(item: MessageModel) {
        when (item.type) {
            MessageType.RTCState -> {
                onRoom?.invoke(item)

            }
            MessageType.RTCGroup -> {
                val json = item.content
                val event = JSONObject(json).getString("event")
                when (event) {
                    "call" -> {
                        if (item.messageId + 60000 > MyApplication.delay + System.currentTimeMillis()) {
                            if (isBusyGroup(item)) {
                                return
                            }
                            val selfId = MyApplication.self?.chat_id
                            val jsonA = DataUtils.getJSONArray(item.content, "extra")
                            if (null != jsonA) {
                                for (i in 0 until jsonA.length()) {
                                    val cid = jsonA.getJSONObject(i).getLong("chat_id")
                                    if (null != selfId && cid == selfId) {
                                        // Posted to this activity's handler, so nothing runs if
                                        // the handler is null or if onStop clears its queue first.
                                        handler?.post {
                                            currentChatMessageId = item.messageId
                                            ActivityUtils.callHome(998, mContext!!) {
                                                val intentRoomCallActivity = Intent()
                                                intentRoomCallActivity.setClassName(mContext!!, "com.prirevio.chat.chat.RoomCallActivity")
                                                intentRoomCallActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                intentRoomCallActivity.putExtra("message", currentChatMessageId)
                                                startActivity(intentRoomCallActivity)
                                            }
                                        }
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Unlike isBusySingle, this checks only the foreground activity's class name, by substring.
     * When busy and the call is not the tracked one, it sends a new RTCState message with event
     * busy; its id is the current time in ms and timeStamp is the same time in seconds, so
     * 12345678 ms gives 12345.
     */
    private fun isBusyGroup(item: MessageModel): Boolean {
        val currentLocalClassName = MyApplication.currentActivity.localClassName
        if (currentLocalClassName.contains("WaitRTCActivity")
            || currentLocalClassName.contains("SingleRTCActivity")
            || currentLocalClassName.contains("RoomCallActivity")
            || currentLocalClassName.contains("RoomActivity")
        ) {
            if (item.messageId != currentChatMessageId) { //来电
                val groupCall = MessageModel()
                val now = System.currentTimeMillis()
                groupCall.messageId = now
                groupCall.objName = MessageType.RTCState.rcName
                val jsonObject = JSONObject()
                groupCall.content = jsonObject.put("user", item.userModel.chat_id)
                    .put("event", "busy")
                    .toString()
                groupCall.senderId = item.userModel.chat_id
                groupCall.receiverId = item.receiverId
                groupCall.timeStamp = (now / 1000).toInt()
                MyApplication.socket?.sendNormal(ChatSender(groupCall))
            }
            return true
        }
        return false
    }

    /**
     * Only the first grant result is checked. An empty result array is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent()
            // 999 and 998 are the codes handlerCall and handlerRoom pass to callHome, and both
            // screens get currentChatMessageId, which those methods set beforehand. Other codes
            // start nothing.
            when (requestCode) {
                999 -> {
                    intent.setClassName(applicationContext, "com.prirevio.chat.chat.WaitRTCActivity")
                    intent.putExtra("message", currentChatMessageId)
                }
                998 -> {
                    intent.setClassName(applicationContext, "com.prirevio.chat.chat.RoomCallActivity")
                    intent.putExtra("message", currentChatMessageId)
                }
                else -> {
                    return
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityCompat.startActivity(applicationContext, intent, null)
        }
    }

    var msgIdList: List<Long> = ArrayList()

    /**
     * Repeats the filter check 500 ms later on rootView's queue, so nothing happens when rootView
     * is null; errors from the item's models are printed and dropped.
     */
    fun delayMessage(item: MessageModel) {
        rootView?.postDelayed({
            runOnUiThread {
                onMessageFilter?.let {
                    try {
                        if (item.cmd == it.cmd) {
                            val targetId = if (item.cmd == 4) item.friendModel.friend_id else item.groupModel.chat_group_id
                            if (targetId == it.filterTargetId) {
                                it.onMessageFilter(item)
                                return@runOnUiThread
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }, 500)
    }

    /**
     * Returns true only when the message passes every check. In order: a matching filter takes the
     * message and the method returns false, as it also does on any error in the match. A self with
     * message_notification 0, a muted friend (cmd 4) or group (cmd 8) with message_disturb 1, a
     * finishing or destroyed activity, and getDist for the signed-in chat_id (0 when none) each
     * return false. A Receiver above 1 adds the banner and sound; 1 or less still returns true
     * without them.
     */
    open fun handleMessage(item: MessageModel, Receiver: Int): Boolean {
        onMessageFilter?.let {
            try {
                if (item.cmd == it.cmd) {
                    val targetId = if (item.cmd == 4) item.friendModel.friend_id else item.groupModel.chat_group_id
                    if (targetId == it.filterTargetId) {
                        it.onMessageFilter(item)
                        return false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        val self = MyApplication.self
        if (null != self && self.message_notification == 0) {
            return false
        }
        if (item.cmd == 4) {
            val model = CommonSQL.getInstance(mContext!!).loadFriend(item.friendModel.friend_id)
            if (null != model && model.message_disturb == 1) {
                return false
            }
        } else if (item.cmd == 8) {
            // A failed group lookup is ignored, and the message is then treated as not muted.
            try {
                val model = CommonSQL.getInstance(mContext!!).loadGroup(item.groupModel.chat_group_id)
                if (null != model && model.message_disturb == 1) {
                    return false
                }
            } catch (e: Exception) {
            }
        }
        if (this.isFinishing || this.isDestroyed) return false
        if (item.getDist(MyApplication.self?.chat_id ?: 0L)) {
            return false
        }
        if (Receiver > 1) {
            showMsgNotify(item)
            ActivityUtils.showMsgVoice(mContext!!)
        }
        return true
    }


    /**
     * Parses a JSON array into List<T> by giving Gson a List type with T as its argument, so an
     * array of objects read with toBeanList<Foo>() gives a List<Foo>. T is taken as a raw class,
     * so any type arguments of T itself are lost.
     */
    inline fun <reified T> String.toBeanList(): List<T> {
        val gson = Gson()
        return gson.fromJson(this, ParameterizedTypeImpl(T::class.java))
    }

    /**
     * A member extension, so it can only be used inside BaseActivity and its subclasses.
     */
    fun Any.toJson(): String {
        return Gson().toJson(this)
    }

    /**
     * The JVM name is needed because the extension above also compiles to toJson(Object), which
     * would clash with this method's JVM signature.
     */
    @JvmName("toJsonOf")
    fun toJson(any: Any): String = any.toJson()

    // The same empty-state switch as the companion's showNone, on this activity.
    fun showNone(t: List<*>?, layoutId: Int, runback: () -> Unit) = BaseActivity.showNone(this, t, layoutId, runback)

    /**
     * Number of notification banners currently attached; removeView does nothing when it is 0 or
     * less.
     */
    var mTopDialogCount = 0
    /**
     * Raw Y of the last touch down on a banner, shared by all banners.
     */
    var downY = 0

    /**
     * Describes List<clz> with no owner type; MutableList::class.java is java.util.List, for which
     * Gson builds an ArrayList.
     */
    class ParameterizedTypeImpl(val clz: Class<*>) : ParameterizedType {
        override fun getActualTypeArguments(): Array<Type> {
            return arrayOf(clz)
        }

        override fun getOwnerType(): Type? {
            return null
        }

        override fun getRawType(): Type {
            return MutableList::class.java
        }
    }

    /**
     * end is called from onAnimationEnd; start and repeat events are ignored.
     */
    fun anim(view: View, animId: Int, end: () -> Unit) {
        val a = AnimationUtils.loadAnimation(this, animId)
        a.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(p0: Animation?) {
                end()
            }

            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

        })
        view.startAnimation(a)
    }

    /**
     * Shows the banner only when CommonSQL.containMsgIdOnlyOne returns true for the item. The card
     * gets 8 dp side margins and a top margin of the status bar height plus 3 dp. It is added to
     * the outermost FrameLayout ancestor of the content and removed after 2000 ms or when a touch
     * is released.
     */
    private fun showMsgNotify(item: MessageModel) {
        if (!CommonSQL.getInstance(mContext!!).containMsgIdOnlyOne(item)) {
            return
        }
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_notification, null, false)
        val rl_content = inflate.findViewById<RelativeLayout>(R.id.rl_content)
        val params = rl_content.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(DisplayUtils.dip2px(8f)!!,
            DisplayUtils.statusBarHeight + DisplayUtils.dip2px(3f)!!, DisplayUtils.dip2px(8f)!!, 0)
        rl_content.layoutParams = params
        val name: TextView? = inflate.findViewById(R.id.tv_dialog_title)
        val content: TextView? = inflate.findViewById(R.id.tv_dialog_message)
        val new_contentString = when {
            item.expireTime != 0L -> "[阅后即焚]"
            item.type != MessageType.TxtMsg -> item.type.display
            else -> JSONObject(item.content).getString("content")
        }.replace("\n", " ")
            .replace("\r", " ")
            .replace("  ", " ")
        name?.text = item.newName
        EmojiUtils.addFacesToTextView(this, content,
            if (item.at == 1) "[有人@你] $new_contentString"
            else new_contentString)
        val rlAvatar = inflate.findViewById<View>(R.id.rlAvatar)
        val ivAvatar = inflate.findViewById<ImageView>(R.id.ivAvatar)
        if (item.cmd == 4) {
            rlAvatar?.visibility = View.GONE
            ivAvatar?.visibility = View.VISIBLE
            GlideLoader.loadRound(this, item.friendModel.avatar, ivAvatar)
        } else {
            rlAvatar?.visibility = View.VISIBLE
            ivAvatar?.visibility = View.GONE
            item.groupModel.showAvatarByList(inflate.findViewById(R.id.ll3),
                inflate.findViewById(R.id.iv1),
                inflate.findViewById(R.id.iv2),
                inflate.findViewById(R.id.iv3),
                inflate.findViewById(R.id.iv4))
        }
        // Counted before the banner is attached, so the guard in removeView lets its first removal
        // through; the count rises even if no top view is found.
        mTopDialogCount++
        val topView = findTopView()
        topView?.addView(inflate)
        inflate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.notification_toast_enter))
        inflate.findViewById<RelativeLayout>(R.id.rl_content).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downY = event.rawY.toInt()
                    }
                    // Release always removes the banner, and it counts as a tap that opens the
                    // chat only when vertical travel is under 20 dp. If 20 dp is 60 px, a down at
                    // 500 and an up at 512 opens the chat, while an up at 600 only dismisses the
                    // banner.
                    MotionEvent.ACTION_UP -> {
                        removeView(inflate)
                        val startY = event.rawY
                        val moveY = abs(startY - downY)
                        if (moveY < DisplayUtils.dip2px(20f)!!) {
                            val jumpIntent = Intent()
                            if (item.cmd == 4) {
                                jumpIntent.setClassName(mContext!!, "com.prirevio.chat.chat.SingleChatActivity")
                                    .putExtra(agent, item.friendModel.friend_id.toString())
                            } else {
                                jumpIntent.setClassName(mContext!!, "com.prirevio.chat.chat.GroupChatActivity")
                                    .putExtra(agent, item.groupModel.chat_group_id.toString())
                            }
                            this@BaseActivity.startActivity(jumpIntent)
                        }
                    }
                }
                // Every event is consumed, so touches do not reach the screen under the banner.
                return true
            }

        })
        // If the user already removed the banner, its parent is null and removeView returns early,
        // so the count is not lowered twice.
        inflate.postDelayed({
            removeView(inflate)
        }, 2000)
    }

    private fun removeView(inflate: View?) {
        // A counter of 0 or less, or a banner without a parent, means the banner was already
        // removed, so nothing happens.
        if (mTopDialogCount <= 0 || inflate?.parent == null) {
            return
        }
        mTopDialogCount--
        val rootView = inflate!!.parent
        if (rootView is ViewGroup) {
            if (rootView.indexOfChild(inflate) != -1) {
                rootView.removeView(inflate)
            }
        }
        findTopView()?.removeView(inflate)
    }

    /**
     * Walks up from android.R.id.content and keeps the last FrameLayout parent seen, so the result
     * is the highest FrameLayout ancestor, usually the window's decor view. The content view
     * itself is never returned, and the result is null when content is missing or has no
     * FrameLayout ancestor.
     */
    private fun findTopView(): ViewGroup? {
        var targetView = findViewById<View>(android.R.id.content)
        var topView: ViewGroup? = null
        while (targetView != null) {
            val parent = targetView.parent
            targetView = if (parent is View) parent else null
            topView = if (parent is FrameLayout) parent else topView
        }
        return topView
    }
}
