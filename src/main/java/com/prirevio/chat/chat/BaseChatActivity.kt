/*
 * Provides the chat screen that the single and group chat subclasses complete through initAdapter,
 * initClick and initCmd, and the cmd decides which title entries show. initView wires the message
 * list, the function bar, the send key and the title entries. While the screen is resumed, it
 * installs a message filter that feeds incoming messages and read notices for this target into the
 * adapter. onDestroy removes that filter only if it still belongs to this chat. createJSON builds
 * the base payload that every send extends, including image, file and location results from
 * onActivityResult. Bottom panels are inflated by view, appended to root and stripped again by
 * removeFunctionLayout, which relies on rootChildCount.
 */
package com.prirevio.chat.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.GroupMember
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.tcp.OnMessageFilter
import com.prirevio.core.util.PictureUtils
import org.json.JSONArray
import org.json.JSONObject
import com.prirevio.core.util.ActivityUtils

/**
 * The chat screen shared by the single chat (cmd 4) and the group chat (cmd 8). agentStr holds the
 * friend id or the group id, which becomes the adapter target.
 */
abstract class BaseChatActivity : BaseActivity() {
    /**
     * Built by the subclass in initView and used by every send and by the message filter; it is
     * lateinit, so any access before initView throws.
     */
    lateinit var mAdapter: ChatAdapter
    lateinit var pictureUtils: PictureUtils
    /**
     * Starts at 0 and is copied unchanged into every payload that createJSON builds.
     */
    var messageRetention = 0
    /**
     * False until the screen has been paused once, so onResume can tell a return from the first
     * start.
     */
    var visibleAgain = false
    val members = mutableMapOf<Long, GroupMember>()
    /**
     * Members picked through GroupAtActivity, by chat id; createJSON puts those still named in the
     * text into extra.at.
     */
    private val atMembers = mutableMapOf<Long, String>()
    /**
     * Children of root in the layout itself; every child after these is a bottom panel.
     */
    private var rootChildCount = 0
    /**
     * Set only by initAudio when the voice panel opens, so it stays null until that panel has been
     * shown; onPause releases its audio.
     */
    private var voiceTouch: VoiceTouch? = null

    abstract fun initAdapter(): ChatAdapter?

    abstract fun initClick(): View.OnClickListener

    abstract fun initCmd(): Int

    override fun bindLayout(): Int = R.layout.activity_chat

    override fun initData(bundle: Bundle?) {
        // Created before the view exists, so the picture helper is ready for every result that
        // onActivityResult forwards to it.
        pictureUtils = PictureUtils(this, InitDataListener(this))
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        // Counted before any panel is added; removeFunctionLayout keeps the first rootChildCount
        // children and removes everything after them.
        rootChildCount = findViewById<LinearLayout>(R.id.root).childCount
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        mAdapter = initAdapter()!!
        // agentStr is parsed with toInt, so a null agentStr gives target 0 and a non-numeric one
        // throws NumberFormatException.
        mAdapter.target = agentStr?.toInt() ?: 0
        mAdapter.modelCmd = initCmd()
        // clear() and the date rows need a row at index 0, so the list starts with an empty info
        // row. It carries the opening time: the first page of history is read from before the last
        // row's time.
        mAdapter.insertOrReplaceItem(mAdapter.createInfoItem(""))
        findViewById<RecyclerView>(R.id.rvChat).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvChat).adapter = mAdapter
        findViewById<RadioGroup>(R.id.rgFun).setOnCheckedChangeListener(RadioClickListener(this))
        findViewById<FrameLayout>(R.id.f_warn).setOnClickListener(ChatReconnectClickListener(this))
        val input = InputClickListener(this)
        findViewById<EditText>(R.id.etChat).setOnEditorActionListener { v, actionId, _ ->
            // An empty field sends nothing.
            if (actionId == EditorInfo.IME_ACTION_SEND && v.text.isNotEmpty()) input.onClick(v)
            // Returns true only for the send action, so every other editor action falls through to
            // the default handling.
            actionId == EditorInfo.IME_ACTION_SEND
        }
        val click = initClick()
        // The title bar holds the entries of both chats; each shows only for its own cmd.
        listOf(R.id.tv_title, R.id.f_transfer, R.id.f_fire, R.id.f_voice, R.id.f_phone).forEach {
            findViewById<View>(it).setOnClickListener(click)
            findViewById<View>(it).visibility = if (initCmd() == 4) View.VISIBLE else View.GONE
        }
        listOf(R.id.tvGroup, R.id.tvMore, R.id.tvAdd).forEach {
            findViewById<View>(it).setOnClickListener(click)
            findViewById<View>(it).visibility = if (initCmd() == 8) View.VISIBLE else View.GONE
        }
    }

    override fun doBusiness() {
    }

    override fun onResume() {
        super.onResume()
        // A fresh filter is installed on every resume, so incoming messages point back at this cmd
        // and target even after another chat screen has installed its own filter.
        onMessageFilter = object : OnMessageFilter {
            override fun onMessageFilter(model: MessageModel) {
                mAdapter.refreshOld(model)
                // The history flag for this target is cleared on each message delivered to this
                // screen, and again in onPause.
                CommonSQL.getInstance(this@BaseChatActivity).clearHistoryFlag(mAdapter.target, initCmd())
                // The read receipt goes out only while the chat is in front.
                if (isForeground) mAdapter.sendAlready()
            }

            override fun onAlreadyRead(messageId: Long) {
                mAdapter.readBefore(messageId)
            }

            override val cmd: Int get() = initCmd()

            override val filterTargetId: Int get() = mAdapter.target
        }
    }

    override fun onPause() {
        super.onPause()
        // Set on every pause, so any later resume sees true.
        visibleAgain = true
        voiceTouch?.releaseAudio()
        CommonSQL.getInstance(this).clearHistoryFlag(mAdapter.target, initCmd())
    }

    override fun onDestroy() {
        DismissDialogTask.run()
        super.onDestroy()
        // The filter is cleared only while it still names this cmd and target; a chat screen
        // resumed since then has installed its own filter, and that one stays.
        if (onMessageFilter?.cmd == initCmd() && onMessageFilter?.filterTargetId == mAdapter.target) {
            onMessageFilter = null
        }
    }

    /**
     * The payload every message starts from: extra carries the burn-after-reading time and, in a
     * group, the chat ids of the members still @-named in content (-1 for everyone).
     */
    fun createJSON(content: String = ""): JSONObject {
        val extra = JSONObject().put("message_retention", messageRetention)
        val at = JSONArray()
        // Matching is a plain substring test on "@name". With atMembers {7: "Ann"}, the content
        // "hi @Ann" adds 7, while "hi Ann" adds nothing. Entries are only ever added to atMembers,
        // so earlier picks keep matching later messages.
        atMembers.forEach { (id, name) -> if (content.contains("@$name")) at.put(id) }
        // The at key is left out when no member matched, so a payload without mentions carries
        // only message_retention.
        if (at.length() > 0) extra.put("at", at)
        return JSONObject().put("extra", extra)
    }

    /**
     * Inflates a bottom panel for root without attaching it.
     */
    fun view(layoutRes: Int): View? {
        // Passing root with attachToRoot false gives the view root's LayoutParams without adding
        // it; the caller then adds it with addView.
        return LayoutInflater.from(this).inflate(layoutRes, findViewById<LinearLayout>(R.id.root), false)
    }

    fun initAudio(v: View) {
        // The last callback clears the function bar. RadioGroup reports that clear to
        // RadioClickListener with id -1, which removes the voice panel.
        voiceTouch = VoiceTouch(
            this,
            v.findViewById<ProgressBar>(R.id.progressBar),
            v.findViewById<ImageView>(R.id.ivCancel),
            v.findViewById<TextView>(R.id.tvBot),
            v.findViewById<TextView>(R.id.tvTop),
            {},
            VoiceSendAction(this),
            { findViewById<RadioGroup>(R.id.rgFun).clearCheck() }
        )
        v.findViewById<ImageView>(R.id.ivAudio).setOnTouchListener(voiceTouch)
    }

    fun removeFunctionLayout() {
        val root = findViewById<LinearLayout>(R.id.root)
        // Removes at index rootChildCount until only the layout's own children remain. For
        // example, with 3 own children and one panel, the loop removes once.
        while (root.childCount > rootChildCount) {
            root.removeViewAt(rootChildCount)
        }
    }

    fun scrollBottom() {
        // The info row inserted in initView keeps itemCount above 0 while it stays in the list, so
        // the position is the last real row.
        findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(mAdapter.itemCount - 1)
    }

    /**
     * The JvmName gives this extension its own JVM name, so it does not clash with the
     * three-argument anim it calls, which has the same JVM signature.
     */
    @JvmName("animView")
    fun View.anim(animId: Int, end: () -> Unit) {
        anim(this, animId, end)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the picture helper first, including cancelled ones, before the OK
        // check filters the rest.
        pictureUtils.onActivityResult(requestCode, resultCode, data, this)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // The video thumbnail is read blocking, so the picked file is sent off the main thread.
            ActivityUtils.REQUEST_FOR_CHAT_BROWSE_FILE -> data?.data?.let { uri -> Thread { ChatActivityResultLambda(uri, this)(200) }.start() }
            ActivityUtils.REQUEST_FOR_CHAT_TRANSFORM -> data?.getStringExtra("order")?.let {
                // The order id returned by the transfer screen is looked up over HTTP, and
                // ChatTransferLambda handles the reply.
                HttpRetro.req(HttpRetro.api.queryTransfer(it), success = ChatTransferLambda(this))
            }
            ActivityUtils.REQUEST_FOR_CHAT_GROUP_AT -> data?.let {
                // A result without atName adds nothing. A missing atId is stored as -1, which
                // createJSON sends as everyone.
                val name = it.getStringExtra("atName") ?: return
                atMembers[it.getLongExtra("atId", -1L)] = name
                // The trailing space ends the mention in the text; createJSON later finds the
                // member again by "@name".
                findViewById<EditText>(R.id.etChat).append("@$name ")
            }
            ActivityUtils.REQUEST_FOR_CHAT_LOCATION -> data?.let {
                // The status callback shows the reconnect bar only for status 504 and hides it for
                // any other status.
                mAdapter.sendMessage(
                    MessageType.LBSMsg,
                    createJSON()
                        .put("latitude", it.getDoubleExtra("latitude", 0.0))
                        .put("longitude", it.getDoubleExtra("longitude", 0.0))
                        .put("poi", it.getStringExtra("poi"))
                        .put("title", it.getStringExtra("title"))
                        .put("content", it.getStringExtra("content"))
                ) { m ->
                    findViewById<FrameLayout>(R.id.f_warn).visibility = if (m.status == 504) View.VISIBLE else View.GONE
                }
            }
            // The settings screens answer OK once the history is cleared or the chat is gone.
            233 -> mAdapter.clear()
        }
    }
}
