/*
 * Binds chat messages to RecyclerView rows and keeps the in-memory message list in step with the
 * local database. getItemViewType returns a layout resource id, and onCreateViewHolder inflates it
 * directly. onBindViewHolder sends each message to a show* renderer that parses its JSON content
 * and routes clicks to abstract hooks that subclasses implement. Every list change goes through
 * addItem and notifyDataSetChange, which re-sorts mList before each full refresh; date separators
 * are InfoNtf items guarded by lastTime and isTodayExist. Voice playback, read receipts and
 * self-destruct countdowns redraw single rows through partial-bind payloads, while sending runs on
 * a worker thread or through HttpEngine uploads whose listener objects report back.
 */
package com.prirevio.chat.chat

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.prirevio.chat.R
import com.prirevio.chat.contact.ReportOptionActivity
import com.prirevio.chat.person.RechargeActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.ext.indexOf
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.tcp.AlreadySender
import com.prirevio.core.tcp.ChatSender
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.DataUtils
import com.prirevio.core.util.DisplayUtils
import com.prirevio.core.util.EmojiUtils
import com.prirevio.core.util.FileUtils
import com.prirevio.core.view.radius.CornersGifView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses supply avatar handling and what happens on click, long-click and re-edit. The
 * activity is used for inflating, toasts, starting activities and opening CommonSQL; the
 * RecyclerView is used for scrolling and for layout-manager queries.
 */
abstract class BaseChatAdapter(val mContext: BaseActivity, val rv: RecyclerView) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Chat kind for recall notices and for created info items. In showBackGray, 4 selects the
     * one-to-one wording and 8 the group wording with a member-nickname lookup; any other value
     * sets no recall text.
     */
    var modelCmd = 0
    /**
     * Day label of the most recently prepended history message, so a separator is added only when
     * the label changes between consecutive messages.
     */
    private var lastTime = ""
    /**
     * Set once a "today" separator has been inserted, so only one is added until clear resets the
     * flag.
     */
    private var isTodayExist = false

    /**
     * Conversation id used for group-member lookups, for loading the group in createInfoItem and
     * for updateHistory when the last row is deleted.
     */
    var target: Int = 0

    /**
     * Backing list for every row; its indices are adapter positions, and notifyDataSetChange
     * re-sorts it.
     */
    private val mList = mutableListOf<MessageModel>()

    /**
     * Replaced by a freshly inflated drawable on each "start" payload, so this field holds
     * whichever instance was last attached to an incoming voice bubble.
     */
    private var animLeft: AnimationDrawable =
            ContextCompat.getDrawable(mContext, R.drawable.anim_vc_left) as AnimationDrawable

    private var animRight: AnimationDrawable =
            ContextCompat.getDrawable(mContext, R.drawable.anim_vc_right) as AnimationDrawable

    /**
     * Static icons shown on voice bubbles that are not playing.
     */
    private val drawableLeft: Drawable =
            ContextCompat.getDrawable(mContext, R.drawable.ic_icon_chat_voice_left)!!

    private val drawableRight: Drawable =
            ContextCompat.getDrawable(mContext, R.drawable.ic_icon_chat_voice)!!

    /**
     * Call-record icons that showRTC chooses between by the "type" field.
     */
    private val drawableVideo: Drawable =
            ContextCompat.getDrawable(mContext, R.drawable.ic_icon_small_video)!!

    private val drawableVoice: Drawable =
            ContextCompat.getDrawable(mContext, R.drawable.ic_icon_small_voice)!!
    /**
     * messageId of the voice message last passed to startVc, or 0 before any. showVc compares each
     * bound item with it to choose the animated or static icon, and stopVc uses it to find the row
     * to stop.
     */
    var currentPositionPlayed: Long = 0

    /**
     * A drawable with empty bounds draws nothing in setCompoundDrawables, so each one gets its
     * minimum size once here; the payload bind repeats this for every new animation.
     */
    init {
        animLeft.setBounds(0, 0, animLeft.minimumWidth, animLeft.minimumHeight)
        animRight.setBounds(0, 0, animRight.minimumWidth, animRight.minimumHeight)
        drawableLeft.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
        drawableRight.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
        drawableVideo.setBounds(0, 0, drawableVideo.minimumWidth, drawableVideo.minimumHeight)
        drawableVoice.setBounds(0, 0, drawableVoice.minimumWidth, drawableVoice.minimumHeight)
    }

    /**
     * Called for every regular bubble after the status line is set; subclasses fill the avatar
     * views.
     */
    abstract fun handleAvatar(message: MessageModel, holder: RecyclerView.ViewHolder)

    /**
     * Click hook for most bubbles. Voice messages pass the iv_fail marker view rather than the
     * bubble.
     */
    abstract fun onItemClick(item: MessageModel, view: View?)

    /**
     * Long-click hook; every listener returns false afterwards, so the long press is reported as
     * not consumed.
     */
    abstract fun onLongClick(item: MessageModel, view: View?)

    /**
     * Invoked from the re-edit link on a recalled outgoing text message.
     */
    abstract fun onTextBack(item: MessageModel, view: View?)

    /**
     * Returns a layout id rather than a small type code. Content with an "ishidden" key marks a
     * recalled message and uses the plain text layout. Otherwise the message type gives sendResId
     * when getDist against the signed-in chat_id (0 with no user) is true, and recvResId when it
     * is false. Content that is not JSON also falls back to the text layout, which matches
     * onBindViewHolder drawing such rows as gray system text.
     */
    override fun getItemViewType(position: Int): Int {
        return try {
            if (JSONObject(mList[position].content).has("ishidden")) {
                R.layout.item_chat_text
            } else {
                val type = mList[position].type
                if (mList[position].getDist(MyApplication.self?.chat_id ?: 0)) {
                    type.sendResId
                } else {
                    type.recvResId
                }
            }
        } catch (e: Exception) {
            R.layout.item_chat_text
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }


    /**
     * viewType is already a layout resource id, so it is inflated as is and also handed to
     * ChatViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(viewType, parent, false)
        return ChatViewHolder(this, viewType, parent, view)
    }

    /**
     * Partial binds carry either the voice commands "start"/"stop" from startVc and stopVc, or a
     * non-string payload from readBefore and handlerRetention that only redraws the status line.
     * An empty payload list falls through to a full bind.
     */
    override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (payloads.size > 0 && payloads[0] is String) {
                val tvContent = holder.itemView.findViewById<TextView>(R.id.tv_content)
                if (mList[position].getDist(MyApplication.self?.chat_id ?: 0)) {
                    // The shared animation is stopped if it is running. A new AnimationDrawable is
                    // then inflated, sized and attached at the end side of outgoing bubbles, so
                    // playback begins from its first frame.
                    if (payloads[0] == "start") {
                        if (animRight.isRunning) {
                            animRight.stop()
                        }
                        animRight =
                                ContextCompat.getDrawable(mContext, R.drawable.anim_vc_right) as AnimationDrawable
                        animRight.setBounds(0, 0, animRight.minimumWidth, animRight.minimumHeight)
                        tvContent.setCompoundDrawables(null, null, animRight, null)
                        animRight.start()
                    } else if (payloads[0] == "stop") {
                        tvContent.clearAnimation()
                        tvContent.setCompoundDrawables(null, null, drawableRight, null)
                        tvContent.clearAnimation()
                    }
                } else {
                    if (payloads[0] == "start") {
                        if (animLeft.isRunning) {
                            animLeft.stop()
                        }
                        animLeft =
                                ContextCompat.getDrawable(mContext, R.drawable.anim_vc_left) as AnimationDrawable
                        animLeft.setBounds(0, 0, animLeft.minimumWidth, animLeft.minimumHeight)
                        tvContent.setCompoundDrawables(animLeft, null, null, null)
                        animLeft.start()
                    } else if (payloads[0] == "stop") {
                        tvContent.clearAnimation()
                        tvContent.setCompoundDrawables(drawableLeft, null, null, null)
                    }
                }
            } else {
                // Any non-string payload (a status code or a retention value) refreshes only the
                // time and status line.
                val model = mList[position]
                val itemView = holder.itemView
                refreshTip(model, itemView)
            }
        }
    }

    /**
     * The checks run in this order: unparseable content shows as gray system text; InfoNtf
     * separators also show as gray text; RTCGroup shows a group call notice; recalled messages
     * show a recall notice. Only the remaining messages get the status line and avatar plus a
     * type-specific renderer. Types without a case keep only the status line and avatar.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mList[position]

        // Parsing here also screens the later renderers, several of which parse item.content again
        // outside any try.
        val hasK = try {
            JSONObject(model.content).has("ishidden")
        } catch (e: Exception) {
            showSysGray(model, holder)
            return
        }
        when {
            model.type === MessageType.InfoNtf -> {
                showSysGray(model, holder)
            }
            model.type === MessageType.RTCGroup -> {
                showGroupGray(model, holder)
            }
            hasK -> {
                showBackGray(model, holder)
            }
            else -> {
                showTextAndAvatar(model, holder)

                when (model.type) {
                    MessageType.TxtMsg -> {
                        showText(holder, model)
                    }
                    MessageType.VcMsg -> {
                        showVc(holder, model)
                    }
                    MessageType.ImgMsg -> {
                        showImg(holder, model)
                    }
                    MessageType.FileMsg -> {
                        showFile(holder, model)
                    }
                    MessageType.CardMsg -> {
                        showCard(holder, model)
                    }
                    MessageType.RTCMsg -> {
                        showRTC(holder, model)
                    }
                    MessageType.Transfer -> {
                        showTransfer(holder, model)
                    }
                    MessageType.Emoji -> {
                        showEmoji(holder, model)
                    }
                    MessageType.LBSMsg -> {
                        showLBS(holder, model)
                    }
                    MessageType.SightMsg -> {
                        showSight(holder, model)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Short-video message. The label comes from "duration" in seconds, so 75 becomes "01:15", and
     * the thumbnail is decoded from base64 "content". A JSON or file failure is printed and leaves
     * whatever was already set.
     */
    private fun showSight(holder: RecyclerView.ViewHolder, item: MessageModel) {
        val tvContent = holder.itemView.findViewById<ImageView>(R.id.tv_content)
        val tvDuring = holder.itemView.findViewById<TextView>(R.id.tvDuring)
        tvContent.setOnClickListener { onItemClick(item, it) }
        tvContent.setOnLongClickListener {
            onLongClick(item, tvContent)
            false
        }
        try {
            val time = JSONObject(item.content).getInt("duration")
            val stringD = String.format("%1\$02d:%2\$02d", time / 60, time % 60)
            tvDuring.text = stringD

            // Every bind writes a new cache file named with the current millisecond, and Glide
            // then loads it from disk.
            val file = File(HttpRetro.cacheDir, "${System.currentTimeMillis()}-img.jpg")
            if (file.exists()) Log.d("showImg", "delete =${file.delete()}")
            Log.d("showImg", "createNewFile= ${file.createNewFile()} ")
            val originInfo = JSONObject(item.content).getString("content")
            FileUtils.decoderBase64File(originInfo, file)
            Glide.with(holder.itemView).load(file)
                    .apply(RequestOptions()
                            .transform(
                                    CenterCrop(),
                                    RoundedCorners(DisplayUtils.dip2px(12f) ?: 16)
                            ))
                    .into(tvContent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Location message. It shows "title" and "poi" text and a map snapshot decoded from base64
     * "content" in the same way as showSight, with a fixed 16 px radius. The whole container takes
     * clicks, but a long click passes the text view.
     */
    private fun showLBS(holder: RecyclerView.ViewHolder, item: MessageModel) {
        val tvContent = holder.itemView.findViewById<TextView>(R.id.tv_content)
        val tvTitle = holder.itemView.findViewById<TextView>(com.prirevio.core.R.id.tv_title)
        val ivCover = holder.itemView.findViewById<ImageView>(R.id.iv_map)
        val clContainer = holder.itemView.findViewById<View>(R.id.rl_content)
        clContainer.setOnClickListener { onItemClick(item, it) }
        clContainer.setOnLongClickListener {
            onLongClick(item, tvContent)
            false
        }
        try {
            tvTitle.text = JSONObject(item.content).getString("title")
            tvContent.text = JSONObject(item.content).getString("poi")

            val file = File(HttpRetro.cacheDir, "${System.currentTimeMillis()}-img.jpg")
            if (file.exists()) Log.d("showImg", "delete =${file.delete()}")
            Log.d("showImg", "createNewFile= ${file.createNewFile()} ")
            val originInfo = JSONObject(item.content).getString("content")
            FileUtils.decoderBase64File(originInfo, file)
            Glide.with(holder.itemView).load(file)
                    .apply(RequestOptions()
                            .transform(
                                    CenterCrop(),
                                    RoundedCorners(16)
                            ))
                    .into(ivCover)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sticker message. A placeholder and a loading spinner appear first, and only a "content"
     * starting with "http" is then loaded. The listener hides the spinner on success or toasts the
     * error ("加载出错" when Glide supplies none). Both callbacks return false, so Glide still applies
     * the result or error to the target itself.
     */
    private fun showEmoji(holder: RecyclerView.ViewHolder, item: MessageModel) {
        val tvContent = holder.itemView.findViewById<CornersGifView>(R.id.tv_content)
        tvContent.setOnClickListener { onItemClick(item, it) }
        tvContent.setOnLongClickListener {
            onLongClick(item, it)
            false
        }
        Glide.with(holder.itemView).load(R.drawable.ic_crop_original_black_24dp).into(tvContent)

        val ivLoading = holder.itemView.findViewById<ImageView>(com.prirevio.core.R.id.ivLoading)
        Glide.with(holder.itemView).load(R.drawable.loading).into(ivLoading)
        val requestListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
            ): Boolean {
                Toast.makeText(mContext, if (e == null) "加载出错" else e.message, Toast.LENGTH_SHORT).show()
                return false
            }

            override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
            ): Boolean {
                ivLoading.visibility = View.GONE
                return false
            }
        }

        val originInfo = JSONObject(item.content).getString("content")
        if (originInfo.startsWith("http")) {
            Glide.with(holder.itemView).load(originInfo)
                    .listener(requestListener)
                    .into(tvContent)
        }
    }

    /**
     * Gray system line. Its text is the "message" field, or the raw content when that lookup
     * fails. A message that contains the highlighted 举报 (report) markup is rendered as HTML, and
     * tapping it opens ReportOptionActivity with the friend's id and alias.
     */
    private fun showSysGray(item: MessageModel, holder: RecyclerView.ViewHolder) {
        val tvContent = holder.itemView.findViewById<TextView>(R.id.tv_content)
        var message = ""
        try {
            message = JSONObject(item.content).getString("message")
        } catch (e: Exception) {
            e.printStackTrace()
            message = item.content
        }
        if (message.contains("<font color= '#FF9600'>举报</font>")) {
            tvContent.text = Html.fromHtml(message)
            tvContent.setOnClickListener {
                val intent = Intent(mContext, ReportOptionActivity::class.java)
                intent.putExtra("friendId", item.friendModel.friend_id.toString())
                intent.putExtra("nickName", item.friendModel.alias)
                mContext.startActivity(intent)
            }
        } else {
            tvContent.text = message
            // Plain rows are made non-clickable, so a report listener left on this recycled view
            // by an earlier bind gets no taps.
            tvContent.isClickable = false
        }
    }

    /**
     * Group voice-call notice. Event "finish" shows the call-ended text. Otherwise the "offer"
     * chat id is matched against the "extra" array to name the caller: offer 42 with extra
     * [{chat_id:42, nickname:"A"}] gives "“A”发起了语音通话". When nothing matches, no text is set, and
     * only JSONException is caught.
     */
    private fun showGroupGray(item: MessageModel, holder: RecyclerView.ViewHolder) {
        val tvContent = holder.itemView.findViewById<TextView>(R.id.tv_content)
        try {
            val jsonObject = JSONObject(item.content)
            if (jsonObject.getString("event") == "finish") {
                tvContent.text = "语音通话已结束"
            } else {
                val userId = jsonObject.getLong("offer")
                DataUtils.getJSONArray(item.content, "extra")?.let {
                    for (i in 0 until it.length()) {
                        val model = it.getJSONObject(i)
                        if (model.getLong("chat_id") == userId) {
                            val nickname = model.getString("nickname")
                            tvContent.text = "“$nickname”发起了语音通话"
                            return
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            tvContent.text = item.content
        }

    }

    /**
     * Recall notice. When getDist is true, a recalled text message gets a highlighted 重新编辑 link
     * that calls onTextBack, and other types get the plain "you recalled" text. Incoming wording
     * depends on modelCmd. In groups the sender's member nickname is shown, falling back to
     * senderId when the record or nickname is missing or the lookup throws.
     */
    private fun showBackGray(item: MessageModel, holder: RecyclerView.ViewHolder) {
        val tvContent = holder.itemView.findViewById<TextView>(R.id.tv_content)
        if (item.getDist(MyApplication.self?.chat_id ?: 0)) {
            when (item.type) {
                MessageType.TxtMsg -> {
                    tvContent.text = Html.fromHtml("你撤回了一条消息<font color= '#FF9600'>重新编辑</font>")
                    tvContent.setOnClickListener { onTextBack(item, tvContent) }
                }
                else -> {
                    tvContent.text = "你撤回了一条消息"
                }
            }
        } else {
            when (modelCmd) {
                4 -> {
                    tvContent.text = "对方撤回了一条消息"
                }
                8 -> {
                    val nickname = try {
                        val record =
                                CommonSQL.getInstance(mContext)
                                        .findMemberByGroupAndSenderId(target, item.senderId)
                        if (record != null) record.nickname ?: item.senderId.toString() else item.senderId.toString()
                    } catch (e: Exception) {
                        item.senderId.toString()
                    }
                    tvContent.text = "“$nickname”撤回了一条消息"
                }
            }

        }
    }

    /**
     * Transfer message. The amount "content" is formatted to two decimals, so 12.5 shows "¥12.50".
     * "state" indexes RechargeActivity.transfer_types counting from one, and 0 is treated as 1.
     * Only state 1 keeps the bubble fully opaque; every other state dims it to half alpha.
     */
    private fun showTransfer(holder: RecyclerView.ViewHolder, item: MessageModel) {
        val jsonObject = JSONObject(item.content)
        val clContainer = holder.itemView.findViewById<View>(R.id.rl_content)
        val tvAmount = holder.itemView.findViewById<TextView>(R.id.tvAmount)
        val stringA = String.format("¥%.2f", jsonObject.getDouble("content"))
        tvAmount.text = stringA
        clContainer.setOnClickListener { onItemClick(item, it) }
        clContainer.setOnLongClickListener {
            onLongClick(item, tvAmount)
            false
        }
        var state = jsonObject.getInt("state")
        if (state == 0) state = 1
        holder.itemView.findViewById<TextView>(com.prirevio.core.R.id.tvStatus).text =
                RechargeActivity.transfer_types[state - 1]

        clContainer.alpha = if (state == 1) 1f else 0.5f
    }

    /**
     * Text message. The width is forced to wrap-content on each bind. The "content" field is used,
     * or the raw string when it is not JSON, and EmojiUtils renders it with emoji faces.
     */
    private fun showText(holder: RecyclerView.ViewHolder, item: MessageModel) {
        val tvContent = holder.itemView.findViewById<TextView>(R.id.tv_content)
        tvContent.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT

        tvContent.setOnClickListener { onItemClick(item, it) }
        tvContent.setOnLongClickListener {
            onLongClick(item, it)
            false
        }

        val originInfo = try {
            JSONObject(item.content).getString("content")
        } catch (e: JSONException) {
            e.printStackTrace()
            item.content
        }
        EmojiUtils.addFacesToTextView(mContext, tvContent, originInfo)
    }

    /**
     * Voice bubble. Padding is one space per two whole seconds, so longer clips draw wider:
     * duration 9 gives 4 spaces. Outgoing bubbles show `9"` before the padding with the icon on
     * the right. Incoming bubbles show padding first with the icon on the left, plus a red dot
     * until content has "hasRead".
     */
    private fun showVc(holder: RecyclerView.ViewHolder, item: MessageModel) {
        val tvContent = holder.itemView.findViewById<TextView>(R.id.tv_content)
        val ivWarning = holder.itemView.findViewById<ImageView>(R.id.iv_fail)
        tvContent.setOnClickListener { onItemClick(item, ivWarning) }
        tvContent.setOnLongClickListener {
            onLongClick(item, it)
            false
        }

        try {
            val jsonObject = JSONObject(item.content)
            val duration = jsonObject.getInt("duration")
            var paddingSpace = CharArray((duration / 2).coerceAtLeast(0))
            Arrays.fill(paddingSpace, ' ')

            if (item.getDist(MyApplication.self?.chat_id ?: 0)) {
                tvContent.text = duration.toString() + "\" " + String(paddingSpace)

                // The row whose messageId equals currentPositionPlayed gets the animation, started
                // in a posted runnable after this bind returns. Binding any other row on the same
                // side stops the shared animation if it is running.
                if (currentPositionPlayed == item.messageId) {
                    tvContent.setCompoundDrawables(null, null, animRight, null)
                    tvContent.post { animRight.start() }
                } else {
                    tvContent.setCompoundDrawables(null, null, drawableRight, null)
                    if (animRight.isRunning) {
                        animRight.stop()
                    }
                }
            } else {
                tvContent.text = String(paddingSpace) + " " + duration + "\""
                if (jsonObject.has("hasRead")) {
                    ivWarning.visibility = View.GONE
                } else {
                    ivWarning.visibility = View.VISIBLE
                    ivWarning.setImageResource(R.drawable.shape_red_point)
                }
                if (currentPositionPlayed == item.messageId) {
                    tvContent.setCompoundDrawables(animLeft, null, null, null)
                    tvContent.post { animLeft.start() }
                } else {
                    tvContent.setCompoundDrawables(drawableLeft, null, null, null)
                    if (animLeft.isRunning) {
                        animLeft.stop()
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            tvContent.text = item.content
        }
    }

    /**
     * Image message. A "content" starting with "http" loads directly. Otherwise "imageUri" equal
     * to "none" means "content" is a local file path, and any other value means "content" is
     * base64 that is written to a fresh cache file. Both paths use center-inside, 16 px corners
     * and the same spinner listener.
     */
    private fun showImg(holder: RecyclerView.ViewHolder, item: MessageModel) {
        val ivContent = holder.itemView.findViewById<ImageView>(R.id.tv_content)
        ivContent.setOnClickListener { onItemClick(item, it) }
        ivContent.setOnLongClickListener {
            onLongClick(item, it)
            false
        }
        Glide.with(holder.itemView).load(R.drawable.ic_crop_original_black_24dp).into(ivContent)
        val ivLoading = holder.itemView.findViewById<ImageView>(com.prirevio.core.R.id.ivLoading)
        Glide.with(holder.itemView).load(R.drawable.loading).into(ivLoading)

        val requestListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
            ): Boolean {
                Toast.makeText(mContext, if (e == null) "加载出错" else e.message, Toast.LENGTH_SHORT).show()
                return false
            }

            override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
            ): Boolean {
                ivLoading.visibility = View.GONE
                return false
            }
        }

        val jsonObject = JSONObject(item.content)
        val local = jsonObject.getString("imageUri")
        val originInfo = jsonObject.getString("content")
        if (originInfo.startsWith("http")) {
            Glide.with(holder.itemView).load(originInfo)
                    .apply(RequestOptions()
                            .transform(
                                    CenterInside(),
                                    RoundedCorners(16)
                            ))
                    .listener(requestListener)
                    .into(ivContent)
            return
        }

        val file = if ("none" == local) {
            File(originInfo)
        } else {
            val fileNN = File(HttpRetro.cacheDir, "${System.currentTimeMillis()}-img.jpg")
            if (fileNN.exists()) Log.d("showImg", "delete =${fileNN.delete()}")
            Log.d("showImg", "createNewFile= ${fileNN.createNewFile()} ")
            FileUtils.decoderBase64File(originInfo, fileNN)
            fileNN
        }
        Glide.with(holder.itemView).load(file)
                .apply(RequestOptions()
                        .transform(
                                CenterInside(),
                                RoundedCorners(16)
                        ))
                .listener(requestListener)
                .into(ivContent)
    }

    /**
     * File message: name, size, type icon and download state. Sizes use binary units with strict
     * greater-than thresholds, so 1024 bytes shows "1024B", 1536 shows "1.50K" and 3145728 shows
     * "3.00M".
     */
    private fun showFile(holder: RecyclerView.ViewHolder, item: MessageModel) {
        val tvName = holder.itemView.findViewById<TextView>(R.id.tv_content)
        val tvSize = holder.itemView.findViewById<TextView>(com.prirevio.core.R.id.tvSize)
        val tvDownload = holder.itemView.findViewById<TextView>(R.id.tv_state)
        val ivIcon = holder.itemView.findViewById<ImageView>(com.prirevio.core.R.id.ivFile)
        val clContainer = holder.itemView.findViewById<View>(R.id.rl_content)
        clContainer.setOnClickListener { onItemClick(item, it) }
        clContainer.setOnLongClickListener {
            onLongClick(item, it)
            false
        }

        try {
            val jsonObject = JSONObject(item.content)
            tvName.text = jsonObject.getString("name")

            val size = try {
                val length = jsonObject.getInt("size")
                if (length > 1024 * 1024 * 1024) {
                    val stringL = java.lang.String.format(
                            "%.2fG",
                            length.toDouble() / (1024 * 1024 * 1024)
                    )
                    stringL
                } else if (length > 1024 * 1024) {
                    val stringM = java.lang.String.format(
                            "%.2fM",
                            length.toDouble() / (1024 * 1024)
                    )
                    stringM
                } else if (length > 1024) {
                    val stringK = java.lang.String.format("%.2fK", length.toDouble() / 1024)
                    stringK
                } else {
                    val stringB = java.lang.String.format("%dB", length)
                    stringB
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                jsonObject.getString("size")
            }
            tvSize.text = size

            // "type" indexes this table, and values outside 0..7 use the generic icon at index 0.
            val icons = intArrayOf(
                    R.drawable.ic_chat_file_other,
                    R.drawable.ic_chat_file_word,
                    R.drawable.ic_chat_file_excel,
                    R.drawable.ic_chat_file_ppt,
                    R.drawable.ic_chat_file_pic,
                    R.drawable.ic_chat_file_rar,
                    R.drawable.ic_chat_file_media,
                    R.drawable.ic_chat_file_pdf
            )
            val type = jsonObject.getInt("type")
            ivIcon.setImageResource(icons[if (type in 0..7) type else 0])

            // Download state is stored per user under "localPath-<chat_id>", the same key
            // handleSendFile writes for the sender. The values "failure" and "downloading" map to
            // the failed and in-progress labels, and any other value maps to 点击打开. Without the
            // key, type 4 (the picture icon) shows 点击预览 and other types show 未下载.
            val state = if (jsonObject.has("localPath-${MyApplication.self?.chat_id ?: 0}")) {
                when (jsonObject.getString("localPath-${MyApplication.self?.chat_id ?: 0}")) {
                    "failure" -> "下载失败"
                    "downloading" -> "下载中"
                    else -> "点击打开"
                }
            } else {
                if (jsonObject.getInt("type") == 4) {
                    "点击预览"
                } else {
                    "未下载"
                }
            }
            tvDownload.text = state
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Contact card. Nickname and a round avatar come from the nested "data" object, and the whole
     * row takes clicks. Nothing is filled when "data" is absent.
     */
    private fun showCard(holder: RecyclerView.ViewHolder, item: MessageModel) {
        val tvName = holder.itemView.findViewById<TextView>(R.id.tv_content)
        val ivScan = holder.itemView.findViewById<ImageView>(R.id.ivFriend)
        holder.itemView.setOnClickListener { onItemClick(item, it) }
        holder.itemView.setOnLongClickListener {
            onLongClick(item, tvName)
            false
        }
        try {
            val jsonObject = DataUtils.getJSONObject(item.content, "data")
            if (jsonObject != null) {
                tvName.text = jsonObject.getString("nickname")
                GlideLoader.loadRound(holder.itemView, jsonObject.getString("avatar"), ivScan)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One-to-one call record; rows without "type" get only their listeners. The icon is video for
     * type "video" and voice otherwise, placed on the end side when getDist is true and on the
     * start side when not. "event" selects text whose wording differs by side. For "finish",
     * extra.during in seconds is formatted as mm:ss, so 125 gives "通话时长 02:05".
     */
    private fun showRTC(holder: RecyclerView.ViewHolder, item: MessageModel) {
        val tvContent = holder.itemView.findViewById<TextView>(R.id.tv_content)
        tvContent.setOnClickListener { onItemClick(item, it) }
        tvContent.setOnLongClickListener {
            onLongClick(item, it)
            false
        }

        try {
            val jsonObject = JSONObject(item.content)
            if (jsonObject.has("type")) {
                val event = jsonObject.getString("event")
                val type = jsonObject.getString("type")
                val dr = if ("video" == type) drawableVideo else drawableVoice
                val isMe = item.getDist(MyApplication.self?.chat_id ?: 0)
                if (isMe) {
                    tvContent.setCompoundDrawables(null, null, dr, null)
                    val text = when (event) {
                        "busy" -> "忙线未接听"
                        "cancel" -> "已取消"
                        "call" -> "等待接听中"
                        "connecting" -> "正在通话中"
                        "finish" -> {
                            val duration =
                                    DataUtils.getJSONObject(item.content, "extra")?.getInt("during")
                            duration?.let {
                                SimpleDateFormat("通话时长 mm:ss", Locale.CHINA).format(
                                        Date(it * 1000L)
                                )
                            }
                        }
                        "reject" -> "对方已拒绝"
                        "timeout" -> "对方无应答"
                        else -> "网络异常"
                    }
                    tvContent.text = text
                } else {
                    tvContent.setCompoundDrawables(dr, null, null, null)
                    val text = when (event) {
                        "busy" -> "对方正忙线"
                        "cancel" -> "对方已取消"
                        "call" -> "等待接听中"
                        "connecting" -> "正在通话中"
                        "finish" -> {
                            val duration =
                                    DataUtils.getJSONObject(item.content, "extra")?.getInt("during")
                            duration?.let {
                                SimpleDateFormat("通话时长 mm:ss", Locale.CHINA).format(
                                        Date(it * 1000L)
                                )
                            }
                        }
                        "reject" -> "已拒绝"
                        "timeout" -> "对方无应答"
                        else -> "网络异常"
                    }
                    tvContent.text = text
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     *  处理时间 + 失败处理 + 展示头像
     *
     */
    private fun showTextAndAvatar(message: MessageModel, holder: RecyclerView.ViewHolder) {
        // Tapping the warning icon resends the message's type and parsed content through
        // sendMessage with BaseChatAdapterTextAvatarLambda. The icon is hidden for status 0, 1 and
        // 200, and any other status shows it.
        val itemView = holder.itemView
        refreshTip(message, itemView)

        val ivWarning = holder.itemView.findViewById<ImageView>(R.id.iv_fail)
        ivWarning.setOnClickListener {
            sendMessage(
                    message.type,
                    JSONObject(message.content),
                    handle = BaseChatAdapterTextAvatarLambda
            )
        }

        handleAvatar(message, holder)

        if (listOf(0, 1, 200).contains(message.status)) {
            ivWarning.visibility = View.GONE
        } else {
            ivWarning.visibility = View.VISIBLE
            ivWarning.setImageResource(R.drawable.ic_icon_chat_warn)
        }
    }

    /**
     * Builds the HTML status line in tv_name from timeStamp (epoch seconds shown as HH:mm) and
     * status. Status 200 adds an unread badge, 0 replaces the time with the sending text, 201–203
     * and 504 show error text, and unknown codes clear the line. Status 1 adds "已读" or, when
     * expireTime is set, the remaining retention before the time on outgoing rows. Example:
     * retention 8 at 14:05 gives "8s 14:05".
     */
    private fun refreshTip(message: MessageModel, itemView: View) {
        val tvName = itemView.findViewById<TextView>(com.prirevio.core.R.id.tv_name)
        var state =
                "${SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(message.timeStamp * 1000L))}"
        // Read and unread labels are hidden for group messages (cmd 8), when friendModel.is_back
        // is 0, when getDist is false, or when evaluating these throws.
        val isHide = try {
            (message.cmd == 8) ||
                    (message.friendModel.is_back == 0) ||
                    !(message.getDist(MyApplication.self?.chat_id ?: 0))
        } catch (e: Exception) {
            true
        }
        when (message.status) {
            200 -> {
                if (isHide) {
                } else {
                    state = "<font color= '#FF9600'>未读 </font>$state"
                }
            }
            1 -> {
                if (message.expireTime == 0L) {
                    if (isHide) {
                    } else {
                        state = "已读 $state"
                    }
                } else if (message.getDist(MyApplication.self?.chat_id ?: 0)) {
                    state = "<font color= '#FF9600'>${message.retention}s </font>$state"
                } else {
                    state = "$state <font color= '#FF9600'>${message.retention}s </font>"
                }
            }
            0 -> {
                state = "<font color= '#FF9600'>发送中...</font>"
            }
            201 -> {
                state = "<font color= '#FC4443'>消息接受者不是你的好友</font>"
            }
            202 -> {
                state = "<font color= '#FC4443'>你不是消息接受者的好友</font>"
            }
            203 -> {
                state = "<font color= '#FC4443'>你在消息接受者的黑名单中</font>"
            }
            504 -> {
                state = "<font color= '#FC4443'>发送失败,点击重发</font>"
            }
            else -> {
                state = ""
            }
        }
        // The null-safe call means layouts without tv_name are skipped.
        tvName?.let { it.text = Html.fromHtml(state) }
    }

    /**
     * Replaces messages already present at their found index and appends the rest through addItem,
     * which refreshes after each one. A final sorted refresh then scrolls to the last row. Null
     * input does nothing.
     */
    fun refreshOldNew(data: List<MessageModel>?) {
        data?.let {
            data.forEach {
                val index = it.indexOf(mList)
                if (index >= 0) {
                    mList[index] = it
                } else {
                    addItem(it)
                }
            }

            notifyDataSetChange()

            rv.scrollToPosition(itemCount - 1)
        }
    }

    /**
     * A message already listed is only redrawn; its list entry is not replaced. A new message is
     * appended, and the list scrolls to the bottom only if the last row was visible beforehand, so
     * a user reading history is not moved. rv must use a LinearLayoutManager for the cast.
     */
    fun refreshOld(message: MessageModel) {
        val index = message.indexOf(mList)
        if (index >= 0) {
            notifyItemChanged(index)
            return
        }

        val manager = rv.layoutManager as LinearLayoutManager
        val lastVisibleItemPosition = manager.findLastVisibleItemPosition()

        if (lastVisibleItemPosition == mList.size - 1) {
            addItem(message)
            rv.scrollToPosition(itemCount - 1)
        } else {
            addItem(message)
        }
    }


    /**
     * CmdNtf and RTCState messages never enter the list. Without an index, a message already
     * present is replaced where it is, and a new one is appended. With an index it is inserted
     * with no duplicate check. Because the sort in notifyDataSetChange is stable, the index only
     * affects the order among items the comparator ranks equal.
     */
    private fun addItem(item: MessageModel, index: Int? = null, isFrefresh: Boolean = true) {
        if (item.type != MessageType.CmdNtf && item.type != MessageType.RTCState) {
            val pos = item.indexOf(mList)
            if (index == null) {
                if (pos > -1) {
                    mList[pos] = item
                } else {
                    mList.add(item)
                }
            } else {
                mList.add(index, item)
            }

            if (isFrefresh) notifyDataSetChange()
        }
    }

    /**
     * Both accessors expose the live mList itself, so callers see every later change.
     */
    fun getData(): List<MessageModel> {
        return mList
    }

    val data: List<MessageModel> @JvmName("data") get() = mList

    /**
     * When lastIndex is true, newer messages are being added: a 今天 separator is inserted at index
     * 1 before the first non-InfoNtf message if none exists yet. When it is false, history is
     * being prepended: each message's day label adds a separator stamped at that day's midnight
     * whenever the label differs from lastTime. The message then goes in at index 2. Inserting at
     * index 1 requires mList to hold at least one item.
     */
    fun refreshListData(data: List<MessageModel>?, lastIndex: Boolean = true) {
        data?.let {

            if (lastIndex) {
                it.forEach {
                    if (it.type != MessageType.InfoNtf && !isTodayExist) {
                        // The separator is stamped with today's local midnight in epoch seconds
                        // via getCurrentTime.
                        mList.add(1, createInfoItem("今天", getCurrentTime(System.currentTimeMillis())))
                        isTodayExist = true
                    }
                    addItemNew(it)
                }
                notifyDataSetChange()
                rv.scrollToPosition(itemCount - 1)
            } else {
                it.forEach {
                    val time = ActivityUtils.showTimeSimple(it.timeStamp, true)
                    //消息时间
                    if (time == "今天" && !isTodayExist) {
                        mList.add(1, createInfoItem("今天", getCurrentTime(System.currentTimeMillis())))
                        isTodayExist = true
                    } else if (lastTime != time) {
                        mList.add(1, createInfoItem(time, getCurrentTime(it.timeStamp.toLong() * 1000)))
                    }

                    lastTime = time
                    addItemNew(it, 2)
                }
                notifyDataSetChange()
            }
        }
    }

    private fun addItemNew(item: MessageModel, index: Int? = null) {
        addItem(item, index, false)
    }

    /**
     * Every full refresh re-sorts first, so positions captured before this call may point at
     * different messages afterwards.
     */
    fun notifyDataSetChange() {
        if (mList.size > 1) mList.sortWith(MessageTimeComparator())
        notifyDataSetChanged()
    }

    /**
     * Skips messages with status -1 and types whose sendResId is 0. A message equal to one already
     * listed (contains uses equals) only triggers a refresh. A new message gets the same separator
     * handling as refreshListData and then goes through addItem, which refreshes on its own.
     */
    fun insertOrReplaceItem(message: MessageModel, lastIndex: Boolean = true) {
        if (message.status != -1 && message.type.sendResId != 0) {
            if (mList.contains(message)) {
                notifyDataSetChange()
            } else {
                if (lastIndex) {
                    if (message.type != MessageType.InfoNtf && !isTodayExist) {
                        mList.add(1, createInfoItem("今天", getCurrentTime(System.currentTimeMillis())))
                        isTodayExist = true
                    }
                    addItem(message)
                    rv.scrollToPosition(itemCount - 1)
                } else {
                    val time = ActivityUtils.showTimeSimple(message.timeStamp, true)
                    //消息时间
                    if (time == "今天" && !isTodayExist) {
                        mList.add(1, createInfoItem("今天", getCurrentTime(System.currentTimeMillis())))
                        isTodayExist = true
                    } else if (lastTime != time) {
                        mList.add(1, createInfoItem(time, getCurrentTime(message.timeStamp.toLong() * 1000)))
                    }

                    lastTime = time
                    addItem(message, 2)
                }
            }
        }
    }

    /**
     * Builds an unsaved InfoNtf message whose content is {"message": str}, attributed to the
     * signed-in user if any. The clock plus MyApplication.delay gives messageId in milliseconds
     * and timeStamp in seconds: 1700000000123 ms gives timeStamp 1700000000. Group ids are filled
     * when target loads as a group.
     */
    fun createInfoItem(str: String): MessageModel {
        return MessageModel().also {
            it.cmd = modelCmd
            it.objName = MessageType.InfoNtf.rcName
            it.content = JSONObject().putOpt("message", str).toString()
            MyApplication.self?.let { user ->
                it.senderId = user.chat_id
                it.userModelId = user.user_record_id
            }
            val times = System.currentTimeMillis() + MyApplication.delay

            it.timeStamp = (times / 1000).toInt()
            it.messageId = times

            CommonSQL.getInstance(mContext).loadGroup(target)?.let { groupModel ->
                it.groupModelId = groupModel.group_record_id
                it.receiverId = groupModel.gid
            }
        }
    }

    /**
     * Same as above, except that timeStamp is the caller's epoch seconds while messageId still
     * comes from the current clock.
     */
    fun createInfoItem(str: String, timeStemp: Int): MessageModel {
        return MessageModel().also {
            it.cmd = modelCmd
            it.objName = MessageType.InfoNtf.rcName
            it.content = JSONObject().putOpt("message", str).toString()
            MyApplication.self?.let { user ->
                it.senderId = user.chat_id
                it.userModelId = user.user_record_id
            }
            val times = System.currentTimeMillis() + MyApplication.delay
            it.timeStamp = timeStemp
            it.messageId = times

            CommonSQL.getInstance(mContext).loadGroup(target)?.let { groupModel ->
                it.groupModelId = groupModel.group_record_id
                it.receiverId = groupModel.gid
            }
        }
    }


    /**
     * Moves a millisecond time to local midnight of its day and returns epoch seconds. MILLISECOND
     * is left as it was, but dividing by 1000 drops it, so 14:30:05.750 gives exactly midnight.
     */
    fun getCurrentTime(time: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return (calendar.timeInMillis / 1000).toInt()
    }

    /**
     * Marks as read (status 1) every unread (200) message whose messageId is at most modelId +
     * 2000. Payload 1 sends each row through the partial bind, which redraws only its status line.
     * The position comes from List.indexOf by equals.
     */
    fun readBefore(modelId: Long) {
        val needUpdateList =
                mList.filter { it.messageId <= modelId + 2000 && it.status == 200 }
        needUpdateList.forEach { msg ->
            msg.status = 1
            notifyItemChanged(mList.indexOf(msg), 1)
        }
    }

    /**
     * Self-destruct countdown for read messages that have a retention or an expireTime. The first
     * call arms a message with expireTime = now + retention*1000, and later calls recompute
     * retention from what is left. Example: retention 10 at time T gives T+10000; at T+4500 the
     * 5500 ms left gives retention 5. At expiry the status becomes -1 and is saved, and the row is
     * removed.
     */
    fun handlerRetention() {
        val now = System.currentTimeMillis() + MyApplication.delay
        // Walking backwards means removeAt does not shift the indices still to be visited.
        for (i in mList.size - 1 downTo 0) {
            val model = mList[i]
            if (model.status == 1 &&
                    (model.retention != 0 || model.expireTime != 0L)
            ) {
                if (model.expireTime == 0L) {
                    model.expireTime = now + model.retention * 1000
                    notifyItemChanged(model.indexOf(mList), model.retention)
                    CommonSQL.getInstance(mContext).updateMessage(model)
                } else if (model.expireTime <= now) {
                    model.status = -1
                    CommonSQL.getInstance(mContext).updateMessage(model)
                    mList.removeAt(i)
                    notifyDataSetChange()
                } else {
                    val delta = model.expireTime - now
                    model.retention = (delta / 1000).toInt()
                    notifyItemChanged(model.indexOf(mList), delta)
                    CommonSQL.getInstance(mContext).updateMessage(model)
                }
            }
        }
    }

    /**
     * When the deleted row is the last one, the conversation summary is updated first. If it is
     * the only row, the whole conversation is removed with deleteByTarget, using the friend id for
     * cmd 4 and otherwise the group id. If not, updateHistory receives the row before it. The
     * message is then dropped from the database and the list.
     */
    protected fun delete(item: MessageModel) {
        if (item.indexOf(mList) == itemCount - 1) {
            if (itemCount == 1) {
                CommonSQL.getInstance(mContext).deleteByTarget(
                        if (item.cmd == 4) item.friendModel.friend_id
                        else item.groupModel.chat_group_id, item.cmd, true
                )
            } else {
                CommonSQL.getInstance(mContext).updateHistory(
                        mList[itemCount - 2],
                        target
                )
            }
        }

        CommonSQL.getInstance(mContext).dropMessage(item)
        mList.remove(item)
        notifyDataSetChange()
    }

    /**
     * Wraps the message in ChatSender for the socket; NormalSendListener gets the outcome along
     * with handle. Nothing is sent when MyApplication.socket is null.
     */
    fun handleSendNormal(
            message: MessageModel,
            handle: (MessageModel) -> Unit
    ) {
        MyApplication.socket?.sendMessage(
                ChatSender(message),
                NormalSendListener(this, message, handle)
        )
    }


    /**
     * "content" is expected to be a local image path. The outgoing JSON's "content" is replaced by
     * the result of FileUtils.compressImg, and the original file is what gets uploaded. On success
     * ImgUrlReady receives the JSON and handle; on failure ImgSendFailure receives the message.
     */
    internal fun handleSendImg(message: MessageModel, handle: (MessageModel) -> Unit) {
        val jsonObject = JSONObject(message.content)
        val file = File(jsonObject.getString("content"))

        jsonObject.put("content", FileUtils.compressImg(file, mContext))

        HttpEngine.uploadNew(
                file,
                ImgSendFailure(this, message),
                successBlock = ImgUrlReady(this, jsonObject, message, handle)
        )
    }

    /**
     * path names the JSON key that holds the local file path. That path is also stored under
     * "localPath-<senderId>", so showFile shows the sender's copy as ready to open.
     */
    internal fun handleSendFile(
            message: MessageModel,
            path: String,
            handle: (MessageModel) -> Unit
    ) {
        val jsonObject = JSONObject(message.content)
        val originPath = jsonObject.getString(path)
        jsonObject.put("localPath-${message.senderId}", originPath)
        val file = File(originPath)
        HttpEngine.uploadNew(
                file,
                SendFileFailure(this, message),
                successBlock = FileUrlReady(
                        this,
                        jsonObject,
                        path,
                        message,
                        handle
                )
        )
    }

    /**
     * For Transfer and RTCMsg, extra.message_retention is set to 0. When data has no "extra",
     * org.json's put with a null value removes the key. The rest runs in SendMessageTask on a new
     * thread.
     */
    fun sendMessage(
            type: MessageType,
            data: JSONObject,
            msgId: Long? = null,
            handle: (MessageModel) -> Unit
    ) {
        if (arrayOf(MessageType.Transfer, MessageType.RTCMsg).contains(type)) {
            val extra = DataUtils.getJSONObject(data.toString(), "extra")
            data.put("extra", extra?.put("message_retention", 0))
        }
        Thread(SendMessageTask(this, type, data, msgId, handle)).start()
    }

    /**
     * Keeps only the row at index 0 and resets the separator state, so mList must not be empty.
     */
    fun clear() {
        val first = mList[0]
        mList.clear()
        mList.add(first)
        lastTime = ""
        isTodayExist = false
        notifyDataSetChange()
    }

    /**
     * Sends a read acknowledgement for the newest message that has a database record id, provided
     * its user and friend models are present. When no message qualifies, last throws, and the
     * exception is ignored.
     */
    fun sendAlready() {
        if (mList.size > 0) {
            try {
                val last = mList.last { it.message_record_id != null }
                if (last.userModel != null && last.friendModel != null) {
                    MyApplication.socket?.sendNormal(AlreadySender(last))
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Sends "stop" to each row playing currentPositionPlayed. The field keeps its value, so a
     * later full bind of that row still treats it as playing.
     */
    fun stopVc() {
        val itemCount = getItemCount()
        for (i in 0 until itemCount) {
            if (mList[i].messageId == currentPositionPlayed) {
                notifyItemChanged(i, "stop")
            }
        }
    }

    /**
     * Sends "start" to each row with the given messageId and records that id for showVc and
     * stopVc.
     */
    fun startVc(mId: Long) {
        val itemCount = getItemCount()
        for (i in 0 until itemCount) {
            if (mList[i].messageId == mId) {
                notifyItemChanged(i, "start")
                currentPositionPlayed = mList[i].messageId
            }
        }
    }

    /**
     * adapterPosition is -1 for a detached or pending holder, and the lookup then throws, so the
     * first item is returned instead. An empty list throws again from the fallback.
     */
    fun getItemWithHolder(holder: RecyclerView.ViewHolder): MessageModel {
        return try {
            mList[holder.adapterPosition]
        } catch (e: Exception) {
            mList[0]
        }
    }

    val sqlCount: Int get() = getSQLCount()

    /**
     * Counts rows backed by a database record (message_record_id neither null nor 0), leaving out
     * InfoNtf separators, and logs the count under "loadMore".
     */
    fun getSQLCount(): Int {
        var i = 0
        for (model in mList) {
            if (!(model.message_record_id == null || model.message_record_id == 0L)) {
                if (model.type != MessageType.InfoNtf) {
                    i++
                }
            }
        }

        android.util.Log.d("loadMore", i.toString())
        return i
    }
}
