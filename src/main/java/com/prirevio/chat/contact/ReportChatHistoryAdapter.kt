/*
 * Binds a list of chat messages to RecyclerView rows for picking messages to report, with a tick
 * toggle on each text, voice, image, file, card and emoji row. Each message's type, and whether it
 * counts as sent for the current user's chat id, selects a layout resource; that resource id is
 * also the view type that onCreateViewHolder inflates. onBindViewHolder sends system, group-call
 * and recalled rows to grey renderers; other rows get a shared status tip and avatar step, then a
 * per-type renderer. refreshListData fills the list and inserts date separator rows, and
 * notifyDataSetChange sorts everything by timestamp before redrawing. selectReportList holds the
 * picked messages, and readBefore and handlerRetention change status and retention in place.
 */
package com.prirevio.chat.contact

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.prirevio.chat.R
import com.prirevio.chat.chat.OnAvatarHandle
import com.prirevio.chat.person.RechargeActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.ext.indexOf
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.DataUtils
import com.prirevio.core.util.EmojiUtils
import com.prirevio.core.util.FileUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * rv is used only to scroll to the newest row after a refresh, and onItemHandle is called on every
 * normal row bind to fill the avatar.
 */
class ReportChatHistoryAdapter(val mContext: BaseActivity, val rv: RecyclerView, private val onItemHandle: OnAvatarHandle) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Last date label seen while adding older messages in refreshListData; a separator row is
     * inserted only when the label changes, and clear resets it.
     */
    private var lastTime: String = ""
    /**
     * Stops a second today separator from being inserted across calls to refreshListData; clear
     * resets it to false.
     */
    private var isTodayExist = false
    /**
     * messageId of the voice message whose animation should run; showVc compares each voice row
     * against it.
     */
    var currentPositionPlayed: Long = 0
    /**
     * Group id passed to CommonSQL when looking up group members and the group record for
     * separator rows.
     */
    var target:Int=0
    /**
     * Chat command value copied into separator rows; showBackGray also uses it to word a recall by
     * the other side, 4 for a single chat and 8 for a group.
     */
    var modelCmd: Int = 0
     /**
      * One animation instance for all received voice rows, and likewise animRight for sent rows,
      * so starting or stopping it on one row affects every row that shows it.
      */
     private var animLeft: AnimationDrawable = ContextCompat.getDrawable(mContext, R.drawable.anim_vc_left) as AnimationDrawable
     private var animRight: AnimationDrawable = ContextCompat.getDrawable(mContext, R.drawable.anim_vc_right) as AnimationDrawable
     private val drawableLeft: Drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_icon_chat_voice_left)!!
     private val drawableRight: Drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_icon_chat_voice)!!
     private val drawableVideo: Drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_icon_small_video)!!
     private val drawableVoice: Drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_icon_small_voice)!!

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so each drawable gets its
     * minimum size here, once, before any bind.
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
     * Backing list for every row, separator rows included; notifyDataSetChange keeps it sorted by
     * timestamp.
     */
    private val mList = mutableListOf<MessageModel>()

    /**
     * Returns a layout resource id, not a small index. A hidden (recalled) message always uses the
     * plain text layout. Otherwise the type's sendResId is used when getDist is true for the
     * current user's chat id, or 0 when no user is set, and recvResId when it is false.
     */
    override fun getItemViewType(position: Int): Int {
        val item = mList[position].content
        if (isHidden(item))
            return R.layout.item_chat_text
        val type = mList[position].type
        if (mList[position].getDist(MyApplication.self?.chat_id?:0))
            return type.sendResId
        else
            return type.recvResId
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * True only when content parses as a JSON object that has an ishidden key; text that is not a
     * JSON object gives false.
     */
    private fun isHidden(content: String?): Boolean = try {
        JSONObject(content).has("ishidden")
    } catch (e: JSONException) {
        false
    }

    /**
     * viewType is the layout id from getItemViewType, so it is inflated as is; the holder is an
     * anonymous subclass with no cached views, and renderers look views up on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(
            LayoutInflater.from(mContext).inflate(
                viewType, parent, false
            )
        ) {
        }
    }

    /**
     * The default implementation forwards to the two-argument bind, so the payloads sent by
     * readBefore and handlerRetention still cause a full rebind of the row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * System info rows and group-call rows are checked before the hidden flag, and hidden rows
     * before the normal path. Normal rows first get the status tip and avatar, then their type
     * renderer; a null type or an unlisted type gets only that shared part.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mList[position]
        if (model.type == MessageType.InfoNtf)//时间信息
            showSysGray(model, holder)
        else if (model.type == MessageType.RTCGroup)
            showGroupGray(model, holder)
        else if (isHidden(model.content))
            showBackGray(model, holder)
        else {
            this.showTextAndAvatar(model, holder!!)
            when (model.type) {
                null -> {
                }
                MessageType.TxtMsg//文字消息
                -> showText(holder, model, position)
                MessageType.VcMsg -> {
                    this.showVc(holder, model, position)
                }
                MessageType.ImgMsg//图片
                -> showImg(holder, model, position)
                MessageType.FileMsg -> {
                    this.showFile(holder, model, position)
                }
                MessageType.CardMsg -> {
                    this.showCard(holder, model, position)
                }
                MessageType.Emoji -> {
                    this.showEmoji(holder, model, position)
                }
                else -> {
                }
            }
        }
    }
    /**
     * Messages ticked for the report. Matching goes through the indexOf extension, and
     * setSelectReportList replaces the contents while keeping the same list instance.
     */
    val selectReportList= mutableListOf<MessageModel>()
    /**
     * If the item is already selected, its stored entry is swapped for the bound instance and the
     * ticked icon is shown; otherwise the empty icon is shown. The row's click listener then
     * removes or adds the item and rebinds that position, so the icon and listener flip on each
     * tap. The position is captured at bind time.
     */
    fun selectClick(iv:ImageView,flRoot:FrameLayout,item: MessageModel,position: Int){
        val indexOf = item.indexOf(selectReportList)
        if(indexOf>=0){
            selectReportList[indexOf]=item
            iv.setImageResource(R.drawable.ic_icon_choose)
            flRoot.setOnClickListener {
                selectReportList.remove(item)
                notifyItemChanged(position)
            }
        }else{
            iv.setImageResource(R.drawable.ic_icon_unchoose_1_2)
            flRoot.setOnClickListener {
                selectReportList.add(item)
                notifyItemChanged(position)
            }
        }
    }
    /**
     * Shows a placeholder image and a loading animation first. The emoji image is loaded only when
     * the JSON content field starts with http, so other content leaves the placeholder in place.
     */
    private fun showEmoji(holder: RecyclerView.ViewHolder, item: MessageModel, position: Int) {
        val view = holder.itemView.findViewById<ImageView>(R.id.tv_content)
        val iv_selector=holder.itemView.findViewById<ImageView>(R.id.iv_selector)
        iv_selector.visibility=View.VISIBLE
        val flRoot=holder.itemView.findViewById<FrameLayout>(R.id.rl_root)
        selectClick(iv_selector,flRoot,item,position)
        Glide.with(holder.itemView).load(R.drawable.ic_crop_original_black_24dp).into(view)
        val ivLoading = holder.itemView.findViewById<ImageView>(com.prirevio.core.R.id.ivLoading)
        Glide.with(holder.itemView).load(R.drawable.loading).into(ivLoading)
        // Failure shows a toast with Glide's message, or a fixed text when there is no exception;
        // success hides the loading view. Both return false, so Glide still updates the target
        // itself.
        val listener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                Toast.makeText(mContext, if (e == null) "加载出错" else e.message, Toast.LENGTH_SHORT).show()
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                ivLoading.visibility = View.GONE
                return false
            }
        }
        val content = JSONObject(item.content).getString("content")
        if (content.startsWith("http"))
            Glide.with(holder.itemView).load(content)
                .apply(
                    RequestOptions().transform(
                        CenterInside(),
                        RoundedCorners(16)
                    )
                )
                .listener(listener).into(view)
    }

    /**
     * Separator rows built by createInfoItem store their label under message; content that is not
     * JSON is shown raw.
     */
    private fun showSysGray(item: MessageModel, holder: RecyclerView.ViewHolder) {
        val view = holder.itemView.findViewById<TextView>(R.id.tv_content)
        var message = ""
        try {
            message = JSONObject(item.content).getString("message")
        } catch (e: JSONException) {
            e.printStackTrace()
            message = item.content
        }
        view.text = message
    }

    /**
     * A finish event shows the call-ended text. Otherwise the offer id is matched against the
     * chat_id of each entry in the extra array, and the first match's nickname is shown; with no
     * match the text is not set here.
     */
    private fun showGroupGray(item: MessageModel, holder: RecyclerView.ViewHolder) {
        val view = holder.itemView.findViewById<TextView>(R.id.tv_content)
        try {
            val obj = JSONObject(item.content)
            if (obj.getString("event") == "finish") {
                view.text = "语音通话已结束"
                return
            }
            val offerID = obj.getLong("offer")
            // A missing extra array gives a length of 0, so the loop does not run.
            val extra = DataUtils.getJSONArray(item.content,"extra")
            val length = extra?.length()?:0
            for (i in 0 until length) {
                val chatId = extra?.getJSONObject(i)?.getLong("chat_id")
                if (chatId == offerID) {
                    val nickname = extra?.getJSONObject(i)?.getString("nickname")
                    view.text = "“$nickname”发起了语音通话"
                    break
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            view.text = item.content
        }
    }

    /**
     * When getDist is true, the row shows the user's own recall, with a coloured re-edit hint only
     * for text messages. Otherwise the wording depends on modelCmd, and any value other than 4 or
     * 8 sets no text.
     */
    private fun showBackGray(item: MessageModel, holder: RecyclerView.ViewHolder) {
        val view = holder.itemView.findViewById<TextView>(R.id.tv_content)
        if (item.getDist(MyApplication.self?.chat_id ?: 0)) {
            if (item.type != MessageType.TxtMsg)
                view.text = "你撤回了一条消息"
            else
                view.text = Html.fromHtml("你撤回了一条消息<font color= '#FF9600'>重新编辑</font>")
        } else {
            if (modelCmd == 4)
                view.text = "对方撤回了一条消息"
            else if (modelCmd == 8) {
                val nickname = try {
                    // Looks up the sender in group target. A missing member or any lookup
                    // exception falls back to the sender id, so sender 1234 is shown as “1234”.
                    CommonSQL.getInstance(mContext).findMemberByGroupAndSenderId(target, item.senderId)?.nickname
                        ?: item.senderId.toString()
                } catch (e: Exception) {
                    item.senderId.toString()
                }
                view.text = "“$nickname”撤回了一条消息"
            }
        }
    }

    private fun showTransfer(holder: RecyclerView.ViewHolder, item: MessageModel) {
        val message = JSONObject(item.content)
        val ivBg = holder.itemView.findViewById<View>(R.id.rl_content)
        val tvAmount = holder.itemView.findViewById<TextView>(R.id.tvAmount)
        val amount = String.format("¥%.2f", message.getDouble("content"))
        tvAmount.text = amount
        val state = message.getInt("state")
        var stateInt = state
        if (state == 0)
            stateInt = 1
        holder.itemView.findViewById<TextView>(com.prirevio.core.R.id.tvStatus).text = RechargeActivity.transfer_types[stateInt - 1]
        ivBg.alpha =
            when (stateInt) {
                1 -> 1f
                else -> 0.5f
            }
    }

    /**
     * Text comes from the content field of the JSON, or from the raw content when it is not JSON,
     * and EmojiUtils renders it with face images.
     */
    private fun showText(holder: RecyclerView.ViewHolder, item: MessageModel, position: Int) {
        var content: String
        //文字消息
        val view = holder.itemView.findViewById<TextView>(R.id.tv_content)
        val iv_selector=holder.itemView.findViewById<ImageView>(R.id.iv_selector)
        iv_selector.visibility=View.VISIBLE
        val flRoot=holder.itemView.findViewById<FrameLayout>(R.id.rl_root)
        selectClick(iv_selector,flRoot,item,position)
        // The width is reset to wrap content on every bind, so a recycled row's width does not
        // carry over.
        view.layoutParams.width=ViewGroup.LayoutParams.WRAP_CONTENT
        content = try {
            JSONObject(item.content).getString("content")
        } catch (e: JSONException) {
            e.printStackTrace()
            item.content
        }
        EmojiUtils.addFacesToTextView(mContext, view, content)
    }

    /**
     * Voice rows show the duration padded with spaces so longer clips get wider bubbles, an icon
     * on the outer side, and an unread red dot on received clips.
     */
    private fun showVc(holder: RecyclerView.ViewHolder, item: MessageModel, position: Int) {
        //语音消息
        val view = holder.itemView.findViewById<TextView>(R.id.tv_content)
        val ivFail = holder.itemView.findViewById<ImageView>(R.id.iv_fail)
        val iv_selector=holder.itemView.findViewById<ImageView>(R.id.iv_selector)
        iv_selector.visibility=View.VISIBLE
        val flRoot=holder.itemView.findViewById<FrameLayout>(R.id.rl_root)
        selectClick(iv_selector,flRoot,item,position)
        try {
            val jsonObject = JSONObject(item.content)
            val duration = jsonObject.getInt("duration")
            // One space per two seconds, with integer division: a duration of 9 gives 4 spaces and
            // 1 gives none. On the sent side the text becomes 9" plus the spaces, and on the
            // received side the spaces come before 9".
            val chars = CharArray(duration / 2)
            chars.fill(' ')
            if (item.getDist( MyApplication.self?.chat_id ?: 0)) {
                view.text = duration.toString() + "\" " + String(chars)
                // Only the row whose messageId equals currentPositionPlayed gets the running
                // animation; other rows get the still icon and stop the shared animation if it is
                // running.
                if (currentPositionPlayed == item.messageId!!) {
                    view.setCompoundDrawables(null, null, animRight, null)
                    // The start is posted so it runs after the drawable is attached to the view.
                    view.post { animRight.start() }
                } else {
                    view.setCompoundDrawables(null, null, drawableRight, null)
                    if (animRight.isRunning)
                        animRight.stop()
                }
            } else {
                view.text = String(chars) + " " + duration.toString() + "\""
                // The red dot shows until the content JSON has a hasRead key. It overrides the
                // fail icon set earlier in showTextAndAvatar, because this renderer runs after it.
                if (jsonObject.has("hasRead"))
                    ivFail.visibility = View.GONE
                else {
                    ivFail.visibility=View.VISIBLE
                    ivFail.setImageResource(R.drawable.shape_red_point)
                }

                if (currentPositionPlayed == item.messageId) {
                    view.setCompoundDrawables(animLeft, null, null, null)
                    view.post { animLeft.start() }
                } else {
                    view.setCompoundDrawables(drawableLeft, null, null, null)
                    if (animLeft.isRunning)
                        animLeft.stop()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            view.text = item.content
        }

    }

    /**
     * Starts with a placeholder and a loading animation like showEmoji, then picks the image
     * source from the content and imageUri fields of the JSON.
     */
    private fun showImg(holder: RecyclerView.ViewHolder, item: MessageModel, position: Int) {
        //图片
        val view = holder.itemView.findViewById<ImageView>(R.id.tv_content)
        val iv_selector=holder.itemView.findViewById<ImageView>(R.id.iv_selector)
        iv_selector.visibility=View.VISIBLE
        val flRoot=holder.itemView.findViewById<FrameLayout>(R.id.rl_root)
        selectClick(iv_selector,flRoot,item,position)
        Glide.with(holder.itemView).load(R.drawable.ic_crop_original_black_24dp).into(view)
        val ivLoading = holder.itemView.findViewById<ImageView>(com.prirevio.core.R.id.ivLoading)
        Glide.with(holder.itemView).load(R.drawable.loading).into(ivLoading)
        lateinit var file: File
        var content: String
        val listener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                Toast.makeText(mContext, if (e == null) "加载出错" else e.message, Toast.LENGTH_SHORT).show()
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                ivLoading.visibility = View.GONE
                return false
            }
        }
        val jsonObject = JSONObject(item.content)
        val imageUri = jsonObject.getString("imageUri")
        content = jsonObject.getString("content")
        // An http content loads directly and returns. When imageUri is none, content is a local
        // file path. Any other value treats content as Base64 data.
        when {
            content.startsWith("http") -> {
                Glide.with(holder.itemView).load(content)
                    .apply(
                        RequestOptions().transform(
                            CenterInside(),
                            RoundedCorners(16)
                        )
                    )
                    .listener(listener).into(view)
                return
            }
            "none" == imageUri -> {//本地
                file = File(content)
            }
            else -> {//其他服务器Base64
                // The file name comes from the current millisecond time, so each bind of such a
                // row decodes into its own file in HttpRetro.cacheDir.
                file = File(HttpRetro.cacheDir, System.currentTimeMillis().toString() + "-img.jpg")
                if(file.exists())
                    Log.d("showImg", "delete =" + file.delete())
                Log.d("showImg", "createNewFile= " + file.createNewFile() + " ")
                FileUtils.decoderBase64File(
                    content,
                    file
                )
            }
        }
        // Local and decoded files both load with the same centre-inside and rounded-corner
        // transform as the http case.
        Glide.with(holder.itemView).load(file)
            .apply(
                RequestOptions().transform(
                    CenterInside(),
                    RoundedCorners(16)
                )
            )
            .listener(listener).into(view)
    }

    /**
     * Fills in the file name, a readable size, a type icon and a download state from the content
     * JSON; any exception stops the rest of the filling.
     */
    private fun showFile(holder: RecyclerView.ViewHolder, item: MessageModel, position: Int) {
        //文件
        val tvContent = holder.itemView.findViewById<TextView>(R.id.tv_content)
        val tvSize = holder.itemView.findViewById<TextView>(com.prirevio.core.R.id.tvSize)
        val tvState = holder.itemView.findViewById<TextView>(R.id.tv_state)
        val ivType = holder.itemView.findViewById<ImageView>(com.prirevio.core.R.id.ivFile)
        val iv_selector=holder.itemView.findViewById<ImageView>(R.id.iv_selector)
        iv_selector.visibility=View.VISIBLE
        val flRoot=holder.itemView.findViewById<FrameLayout>(R.id.rl_root)
        selectClick(iv_selector,flRoot,item,position)
        try {
            val obj = JSONObject(item.content)
            tvContent.text = obj.getString("name")
            var strSize: CharSequence
            try {
                val size = obj.getInt("size")
                // Each threshold needs strictly more than a power of 1024: 1536 gives 1.50K,
                // exactly 1024 gives 1024B, and 5000000 gives 4.77M.
                strSize =
                    when {
                        size>(1 shl 30) -> String.format("%.2fG", size / 1073741824.0)
                        size> (1 shl 20) -> String.format("%.2fM", size / 1048576.0)
                        size> (1 shl 10) -> String.format("%.2fK", size / 1024.0)
                        else -> String.format("%dB", size)
                    }

            } catch (e: NumberFormatException) {
                e.printStackTrace()
                strSize = obj.getString("size")
            }
            tvSize.text = strSize
            val ivs = intArrayOf(
                R.drawable.ic_chat_file_other,
                R.drawable.ic_chat_file_word,
                R.drawable.ic_chat_file_excel,
                R.drawable.ic_chat_file_ppt,
                R.drawable.ic_chat_file_pic,
                R.drawable.ic_chat_file_rar,
                R.drawable.ic_chat_file_media,
                R.drawable.ic_chat_file_pdf
            )
            // Type indexes the icon array; anything outside 0 to 7 falls back to 0, so a type of 9
            // shows the generic file icon.
            var type = obj.getInt("type")
            if (type < 0 || type >= 8)
                type = 0
            ivType.setImageResource(ivs[type])
            val chatId = MyApplication.self?.chat_id ?: 0L
            // Download state is stored per user under a key ending in that user's chat id.
            // Downloading and failure have their own texts, and any other value reads as ready to
            // open. Without the key, type 4 offers a preview and any other type shows not
            // downloaded.
            tvState.text = (
                    if (obj.has("localPath-$chatId")) {
                        when (obj.getString("localPath-$chatId")) {
                            "downloading" -> "下载中"
                            "failure" -> "下载失败"
                            else -> "点击打开"
                        }
                    } else {
                        if (obj.getInt("type") == 4)
                            "点击预览"
                        else
                            "未下载"
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reads the data object from the content and shows its nickname and a rounded avatar; a
     * missing data object leaves the views unchanged.
     */
    private fun showCard(holder: RecyclerView.ViewHolder, item: MessageModel, position: Int) {
        //名片
        val tvContent = holder.itemView.findViewById<TextView>(R.id.tv_content)
        val ivIcon = holder.itemView.findViewById<ImageView>(R.id.ivFriend)
        val iv_selector=holder.itemView.findViewById<ImageView>(R.id.iv_selector)
        iv_selector.visibility=View.VISIBLE
        val flRoot=holder.itemView.findViewById<FrameLayout>(R.id.rl_root)
        selectClick(iv_selector,flRoot,item,position)
        try {
            val jsonObject = DataUtils.getJSONObject(item.content,"data")
            if(jsonObject!= null) {
                tvContent.text  = jsonObject.getString("nickname")
                GlideLoader.loadRound(holder.itemView, jsonObject.getString("avatar"), ivIcon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Status tip first, then the avatar callback, then the fail icon: hidden for statuses 0, 1 and
     * 200 and a warning for every other status.
     */
    private fun showTextAndAvatar(message: MessageModel, holder: RecyclerView.ViewHolder) {
        this.refreshTip(message, holder.itemView)
        val ivFail = holder.itemView.findViewById<ImageView>(R.id.iv_fail)
        //右上角提示
        onItemHandle.handleAvatar(message, holder)
        if (mutableListOf(0, 1, 200).contains(message.getStatus())) {
            ivFail.visibility=View.GONE
        } else {
            ivFail.visibility=View.VISIBLE
            ivFail.setImageResource(R.drawable.ic_icon_chat_warn)

        }
    }

    /**
     * Builds the HTML for the tv_name view from the status and shows it there; layouts without
     * that view are skipped.
     */
    private fun refreshTip(message: MessageModel, itemView: View) {
        val view: TextView? = itemView.findViewById<TextView>(com.prirevio.core.R.id.tv_name)
        // timeStamp is in seconds, so it is multiplied by 1000 before formatting as hours and
        // minutes.
        var text = SimpleDateFormat("HH:mm", Locale.CHINA)
            .format(Date(message.timeStamp * 1000L))
        // isDelay is false only when cmd is not 8, the friend's is_back is nonzero and getDist is
        // true; any exception makes it true. Read and unread labels appear only when it is false.
        val isDelay = try {
             !(message.cmd != 8 && message.friendModel.is_back != 0
                        && message.getDist(MyApplication.self?.chat_id?:0))
        } catch (e: Exception) {
            true
        }

        when (message.status) {
            0 -> {
                //发送中
                text = "<font color= '#FF9600'>发送中...</font>"
            }
            // Status 0 replaces the time with a sending label. For status 1, an expireTime of 0
            // prefixes read when isDelay is false. A nonzero expireTime adds the remaining
            // retention seconds instead, before the time when getDist is true and after it
            // otherwise.
            1 -> {
                //发送成功
                if (message.expireTime == 0L) {
                    //未开启阅后即焚
                    if (!isDelay) {
                        try {
                            text = "已读 $text"
                        } catch (e: Exception) {
                        }

                    }
                } else {
                    //开启阅后即焚,倒计时
                    text = if (message.getDist(MyApplication.self?.chat_id?:0)) {
                        "<font color= '#FF9600'>" + message.retention.toString() + "s </font>$text"
                    } else {
                        "$text <font color= '#FF9600'>" + message.retention.toString() + "s </font>"
                    }
                }
            }
            // Unread label goes before the time only when isDelay is false; otherwise the plain
            // time stays.
            200 -> //未读
                if(!isDelay)
                    text = "<font color= '#FF9600'>未读 </font>$text"
            // 504 and 201 to 203 show fixed red error texts; any status not listed clears the tip.
            504 ->
                text = "<font color= '#FC4443'>发送失败,点击重发</font>"
            201 -> text = "<font color= '#FC4443'>消息接收者不是你的好友</font>"
            202 -> text = "<font color= '#FC4443'>你不是消息接收者的好友</font>"
            203 -> text = "<font color= '#FC4443'>你在消息接收者的黑名单中</font>"
            else -> text = ""
        }
        // Html.fromHtml also accepts the plain time string, which has no tags.
        if (view != null) view.text = Html.fromHtml(text)
    }

    /**
     * Command and RTC state messages are never added. Without an index, an item that matches an
     * existing entry replaces it and a new item is appended. With an index, it is inserted with no
     * duplicate check.
     */
    private fun addItem(item: MessageModel, index: Int? = null, isFrefresh: Boolean = true) {
        if (item.type == MessageType.CmdNtf || item.type == MessageType.RTCState)
            return
        val index1 = item.indexOf(mList)
        if (index == null) {
            if (index1 > -1)
                mList[index1] = item
            else
                mList.add(item)
        } else {
            mList.add(index, item)
        }
        // The refresh re-sorts by timestamp, so an insert index only affects order among items
        // with equal timestamps, since sortBy keeps their relative order.
        if (isFrefresh)
            notifyDataSetChange()
    }

     /**
      * The live backing list; changes made through it are not followed by any notify call.
      */
     val data: MutableList<MessageModel>
        get() = this.mList

    /**
     * A null list is ignored. Every path ends in notifyDataSetChange, so separators and messages
     * are re-sorted by timestamp whatever order they were added in.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshListData(message: List<MessageModel>?, lastIndex: Boolean = true) {
        if (message == null) {
            return
        }

        // For new messages, a today separator is inserted once, before the first message that is
        // not a system info row, and then each message is appended.
        if (lastIndex) {
            for (item in message) {
                if (item.type != MessageType.InfoNtf && !isTodayExist) {
                    mList.add(0, createInfoItem("今天", getCurrentTime(System.currentTimeMillis())))
                    isTodayExist = true
                }
                addItemNew(item,null)
            }
            notifyDataSetChange()
            rv.scrollToPosition(itemCount - 1)
        } else {
            // For older pages, each message's date label from ActivityUtils.showTimeSimple decides
            // the separators. Today gets at most one, and any other label gets a separator
            // whenever it differs from the previous message's label.
            for (item in message) {
                var simple = ActivityUtils.showTimeSimple(item.timeStamp, true)
                if (simple == "今天" && !isTodayExist) {
                    mList.add(0, createInfoItem("今天", getCurrentTime(System.currentTimeMillis())))
                    isTodayExist = true
                } else if (lastTime != simple && simple != "今天") {
                    // The separator's timestamp is local midnight of that message's day; for
                    // example, a message at 14:30 gets a separator stamped 00:00 of the same day,
                    // so it sorts ahead of that day's messages.
                    mList.add(0, createInfoItem(simple, getCurrentTime(item.timeStamp.toLong() * 1000)))
                }
                lastTime = simple
                // Inserted after the separator placed at index 0; the final sort decides the real
                // order.
                addItemNew(item,1)
            }
            notifyDataSetChange()
        }
    }

    /**
     * Adds without a refresh, so the caller must refresh once after a batch.
     */
    private fun addItemNew(item: MessageModel, index: Int? = null) {
        addItem(item, index, false)
    }

    /**
     * Sorts by timestamp ascending before a full redraw; a list of zero or one item is left as is.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataSetChange() {
        if (mList.size > 1)
            mList.sortBy { message -> message.timeStamp }
        notifyDataSetChanged()
    }

    /**
     * Builds a system info row whose content is {"message": label}, with the current user as
     * sender when one is set, and with receiver and group taken from group target when CommonSQL
     * finds it.
     */
    fun createInfoItem(str: String, timeStemp: Int): MessageModel {
        val model = MessageModel()
        model.cmd = modelCmd
        model.objName = MessageType.InfoNtf.rcName
        model.content = JSONObject().putOpt("message", str).toString()
        MyApplication.self?.let {
            model.senderId = it.chat_id
            model.userModelId = it.user_record_id
        }
        // messageId is the current time in milliseconds plus MyApplication.delay.
        val id = System.currentTimeMillis() + MyApplication.delay
        model.timeStamp = timeStemp
        model.messageId = id
        CommonSQL.getInstance(mContext).loadGroup(target)?.let {
            model.groupModelId = it.group_record_id
            model.setReceiverId(it.gid)
        }
        return model
    }

    /**
     * Moves the instant to 00:00:00 local time on the same day and returns epoch seconds.
     * Milliseconds are not reset, but the division by 1000 drops them, so 14:30:15.500 gives the
     * midnight second.
     */
    fun getCurrentTime(time: Long): Int {

        //当前时间
        val curDate = Calendar.getInstance()
        curDate.timeInMillis = time
        curDate.set(Calendar.HOUR_OF_DAY, 0)
        curDate.set(Calendar.MINUTE, 0)
        curDate.set(Calendar.SECOND, 0)
        return (curDate.timeInMillis / 1000).toInt()
    }


    /**
     * Marks every unread (status 200) message with messageId up to modelId plus 2000 as read
     * (status 1) and rebinds each; modelId 10000 covers ids up to 12000.
     */
    fun readBefore(modelId: Long) {
        val items = mutableListOf<MessageModel>()
        for (item in mList) {
            if (item.messageId!! <= modelId + 2000 && item.status == 200)
                items.add(item)
        }
        for (item in items) {
            item.status= 1
            notifyItemChanged(item.indexOf(mList), 1)
        }
    }


    //阅后即焚处理
    fun handlerRetention() {
        // Iterates indices from the end, so removeAt(i) only shifts entries already visited.
        val time = System.currentTimeMillis() + MyApplication.delay
        // Only read messages (status 1) with a nonzero retention count down. Each call subtracts
        // one; reaching zero sets status -1, saves the message and removes its row.
        for (i in mList.indices.reversed()) {
            val item = mList[i]
            if (item.retention != 0 && item.status ==1) {
                var newRet = item.retention -1
                if (newRet <= 0) {
                    //消息过期删除
                    item.status= -1
                    CommonSQL.getInstance(mContext).updateMessage(item)
                    mList.removeAt(i)
                    notifyDataSetChange()
                } else {
                    // The first tick fixes expireTime to now plus the remaining seconds, and later
                    // ticks derive retention from the time left. For example, retention 10 with
                    // expireTime 0 gives newRet 9, expireTime now plus 9000 ms, and retention 9.
                    if (item.expireTime == 0L)
                        item.expireTime = newRet.toLong() * 1000 + time
                    val entTime = item.expireTime
                    val ret = (entTime - time)
                    item.retention = if (ret <= 0) newRet else (ret/1000).toInt()
                    notifyItemChanged(item.indexOf(mList), newRet)
                    CommonSQL.getInstance(mContext).updateMessage(item)
                }
            }
        }
    }


    protected fun delete(item: MessageModel) {
        if (item.indexOf(mList) == itemCount - 1) {//删除最新消息
            if (itemCount == 1) {
                //删除了所有消息
                    if (item.cmd == 4) {
                        //单聊
                        CommonSQL.getInstance(mContext).deleteByTarget(item.friendModel.friend_id, item.cmd, true)
                    } else {
                        //群聊
                        CommonSQL.getInstance(mContext).deleteByTarget(item.groupModel.chat_group_id, item.cmd, true)
                    }
            } else {
                //删除了部分消息
                CommonSQL.getInstance(mContext).updateHistory(mList[itemCount - 2], target)
            }
        }
        CommonSQL.getInstance(mContext).dropMessage(item)
        mList.remove(item)
        notifyDataSetChange()
    }

    /**
     * Keeps only the first row, the earliest after sorting, and resets the separator state so the
     * next refreshListData rebuilds date rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        val messageModel = mList[0]
        mList.clear()
        mList.add(messageModel)
        lastTime = ""
        isTodayExist = false
        notifyDataSetChange()
    }

    /**
     * Counts rows with a nonzero message_record_id that are not system info rows, which leaves out
     * the separators.
     */
    val sQLCount: Int
        get() {
            var i = 0
            for (mMessageListBean in mList)
                if (mMessageListBean.message_record_id!=null&&mMessageListBean.message_record_id!=0L
                        && mMessageListBean.type != MessageType.InfoNtf)
                    i++
            Log.d("loadMore", i.toString())
            return i
        }

    /**
     * Clears and refills the same list instance, so rows show the new ticks on their next bind.
     */
    fun setSelectReportList(list: List<MessageModel>) {
        this.selectReportList.clear()
        this.selectReportList.addAll(list)
    }


}
