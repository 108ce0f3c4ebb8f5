/*
 * Handles taps and long presses on chat message rows. A long press opens a popup of actions. Copy,
 * delete, forward, recall, save-emoji and upload-log buttons are shown or hidden by message type,
 * sender and age. A tap dispatches on the message type to open an image gallery, map, video page,
 * file, card, transfer page, call or voice playback. Recall marks the message content JSON with
 * ishidden and resends it through handleSendNormal. Voice clips are decoded once into a cache file
 * and played through one shared MediaPlayer, with currentPositionPlayed recording which message is
 * playing so a second tap stops it.
 */
package com.prirevio.chat.chat

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.bean.ImageInfo
import com.prirevio.chat.R
import com.prirevio.chat.chat.rtc.SingleChatService
import com.prirevio.chat.history.FileActivity
import com.prirevio.chat.launch.MessageForwardActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.ext.indexOff
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.glide.OnPicturePreviewListener
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.DataUtils
import com.prirevio.core.util.DisplayUtils
import com.prirevio.core.util.FileUtils
import org.json.JSONObject
import java.io.File

/**
 * Extends BaseChatAdapter, from which mContext, target, modelCmd, currentPositionPlayed and the
 * delete, handleSendNormal, startVc and stopVc helpers used below are inherited; onTextBack and
 * handleAvatar are forwarded unchanged to onItemHandle.
 */
class ChatAdapter(
    private val activity: BaseActivity, rv2: RecyclerView,
    private val onItemHandle: OnAvatarHandle
) : BaseChatAdapter(activity, rv2) {

    /**
     * One player is shared by all voice messages; it is null until the first voice tap and again
     * after releaseMediaPlayer.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Handed to the gallery opened by clickImg and stays null unless setPicturePreviewListener is
     * called; the emoji preview always passes null instead.
     */
    private var onPicturePreviewListener: OnPicturePreviewListener? = null

    override fun onLongClick(item: MessageModel, v: View?) {
        val chatDialog: AlertDialog = AlertDialog.Builder(
            activity,
            R.style.Theme_AppCompat_DayNight_Dialog_Alert
        ).setView(R.layout.dialog_more).create()
        // Anchoring at top-left makes the x and y set below act as screen offsets, and the
        // zero-color drawable gives the popup a transparent backing.
        chatDialog.window?.setGravity(Gravity.START or Gravity.TOP)
        chatDialog.window?.setBackgroundDrawable(ColorDrawable(0))
        chatDialog.window?.attributes?.flags =
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        val location = IntArray(2)
        v?.getLocationOnScreen(location)
        val chatId = MyApplication.self?.chat_id ?: 0L
        // Puts the popup 180 px above the pressed view and near the horizontal centre: on a 1080
        // px wide screen x is 540 - 180 = 360. screenWidth is force-unwrapped, so it must be set
        // before any long press.
        chatDialog.window?.attributes?.y = location[1] - 180
        chatDialog.window?.attributes?.x = DisplayUtils.screenWidth!! / 2 - 180
        // show() comes before the findViewById lookups because AlertDialog inflates its content
        // view only when it is first shown.
        chatDialog.show()
        chatDialog.delegate.findViewById<View?>(R.id.btn_copy)?.apply {
            // Copy is offered only for text messages, and its handler casts the long-pressed view
            // to TextView, so it relies on that view being the text bubble.
            visibility = if (item.type == MessageType.TxtMsg) View.VISIBLE else View.GONE
            setOnClickListener {
                chatDialog.dismiss()
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText("text", (v as TextView).text.toString())
                clipboard?.setPrimaryClip(clip)
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }
        chatDialog.delegate.findViewById<View?>(R.id.btn_del)?.setOnClickListener {
            chatDialog.dismiss()
            // Only a click on the positive button id deletes the message; other clicks in the
            // confirm dialog do nothing here.
            CustomDialog.showTipTwoDialog(
                activity, "是否确认删除", "确认后直接删除该信息，删除后将无法找回"
            ) { dialog, v1 ->
                if (v1.id == R.id.tv_dialog_pos) {
                    dialog.dismiss()
                    delete(item)
                }
            }
        }
        chatDialog.delegate.findViewById<View?>(R.id.btn_trans)?.apply {
            // Call and transfer messages cannot be forwarded; for the rest the raw content JSON
            // and objName go to MessageForwardActivity.
            visibility = if (item.type in arrayOf(MessageType.RTCMsg, MessageType.Transfer)) {
                View.GONE
            } else {
                View.VISIBLE
            }
            setOnClickListener {
                chatDialog.dismiss()
                activity.startActivity(
                    Intent(
                        activity,
                        MessageForwardActivity::class.java
                    )
                        .putExtra("content", item.content)
                        .putExtra("objName", item.objName)
                )
            }
        }
        chatDialog.delegate.findViewById<View?>(R.id.btn_back)?.apply {
            // Only own messages younger than one minute can be recalled
            val invisible = item.type in arrayOf(MessageType.RTCMsg, MessageType.Transfer) ||
                ((System.currentTimeMillis() + MyApplication.delay) - item.messageId) > 60000 ||
                !item.getDist(chatId)
            // Example: with MyApplication.delay at 0 and messageId 30000 ms behind the clock, the
            // age is 30000, so the button shows if getDist(chatId) is true; at 60001 ms it hides.
            // messageId is read here as a millisecond timestamp.
            visibility = if (invisible) View.GONE else View.VISIBLE
            setOnClickListener {
                chatDialog.dismiss()
                CustomDialog.showTipTwoDialog(
                    activity, "是否确认撤回", "确认后该消息将被撤回，文本消息可重新编辑"
                ) { dialog, v1 ->
                    if (v1.id == R.id.tv_dialog_pos) {
                        dialog.dismiss()
                        back(item)
                    }
                }
            }
        }
        chatDialog.delegate.findViewById<View?>(R.id.btn_save_emoji)?.apply {
            // Save-emoji shows only for emoji messages whose getDist(chatId) is false, the
            // opposite of the sender test used for recall.
            val invisible = item.type !in arrayOf(MessageType.Emoji) || item.getDist(chatId)
            visibility = if (invisible) View.GONE else View.VISIBLE
            setOnClickListener {
                chatDialog.dismiss()
                // The emoji URL is the inner content string; content without that key throws
                // JSONException inside this click handler.
                val content = JSONObject(item.content).getString("content")
                addEmoji(content)
            }
        }
        chatDialog.delegate.findViewById<View?>(R.id.btn_upload)?.apply {
            // Log upload is offered for call messages only.
            visibility = if (item.type !in arrayOf(MessageType.RTCMsg)) View.GONE else View.VISIBLE
            setOnClickListener {
                chatDialog.dismiss()
                // This uploads logs for call messages only, sending the sender id, the reserve
                // field (empty when no call log was kept, as on a received call) and the user's
                // mobile; the response is ignored.
                HttpRetro.req(
                    HttpRetro.api.logs(item.senderId.toString(), item.reserve ?: "", MyApplication.self?.mobile.toString())
                ) { "" }
            }
        }
    }

    fun addEmoji(emojiUrl: String?) {
        // A null URL returns without any request.
        if (emojiUrl == null) return
        // The error path toasts on the UI thread and the success path toasts directly; the server
        // response body is not read.
        HttpRetro.req(
            HttpRetro.api.emojiAdd(emojiUrl),
            error = {
                mContext?.runOnUiThread { MyApplication.toast("添加失败") }
            }
        ) { MyApplication.toast("添加成功") }
    }

    private fun back(item: MessageModel) {
        // Recall sets ishidden to 1 in the content and sends the whole message again, so the
        // change reaches the other side as a normal send; the completion callback is empty.
        item.content = JSONObject(item.content).put("ishidden", 1).toString()
        handleSendNormal(item) { }
    }

    override fun onItemClick(item: MessageModel, v: View?) {
        // Types not listed here, plain text among them, do nothing on tap.
        when (item.type) {
            MessageType.VcMsg -> clickVc(item, v)
            MessageType.ImgMsg -> clickImg(item)
            MessageType.FileMsg -> clickFile(item)
            MessageType.CardMsg -> clickCard(item)
            MessageType.RTCMsg -> clickRTC(item)
            MessageType.Transfer -> clickTransfer(item)
            MessageType.Emoji -> clickEmoji(item)
            MessageType.LBSMsg -> clickLBS(item)
            MessageType.SightMsg -> clickSight(item)
            else -> {
            }
        }
    }

    private fun clickSight(item: MessageModel) {
        // Only the message id, as a string, is passed; the result comes back tagged
        // REQUEST_FOR_CHAT_SIGHT.
        mContext.startActivityForResult(
            Intent(
                mContext,
                SightActivity::class.java
            ).putExtra("activity_intent_single_data", item.messageId.toString()),
            ActivityUtils.REQUEST_FOR_CHAT_SIGHT
        )
    }

    private fun clickLBS(item: MessageModel) {
        // The content is parsed again for each field, and a missing longitude, latitude, poi or
        // title throws JSONException.
        mContext.startActivityForResult(
            Intent(mContext, MapActivity::class.java)
                .putExtra("activity_intent_single_data", item.messageId.toString())
                .putExtra("longitude", JSONObject(item.content).getDouble("longitude"))
                .putExtra("latitude", JSONObject(item.content).getDouble("latitude"))
                .putExtra("poi", JSONObject(item.content).getString("poi"))
                .putExtra("title", JSONObject(item.content).getString("title")),
            ActivityUtils.REQUEST_FOR_CHAT_MAP
        )
    }

    private fun clickEmoji(item: MessageModel) {
        item?.let {
            // Shows a one-image gallery with the same URL as thumbnail and original; any parse or
            // viewer failure turns into a generic toast.
            try {
                val imageInfo = ImageInfo()
                val url = JSONObject(item.content).getString("content")
                imageInfo.originUrl = url
                imageInfo.thumbnailUrl = url
                val imageInfoList: MutableList<ImageInfo> = ArrayList()
                imageInfoList.add(imageInfo)
                GlideLoader.showList(mContext as Activity, imageInfoList.toList(), 0, null)
            } catch (e: Exception) {
                MyApplication.toast("发生未知错误，请稍后再试")
            }
        }
    }

    override fun onTextBack(item: MessageModel, v: View?) {
        onItemHandle.onTextBack(item, v)
    }

    override fun handleAvatar(message: MessageModel, holder: RecyclerView.ViewHolder) {
        onItemHandle.handleAvatar(message, holder)
    }

    private fun clickTransfer(item: MessageModel) {
        // The content is stored back through updateMessage before the page opens, and only the
        // order value from it is passed to TransferDetailActivity.
        val json = JSONObject(item.content)
        item.content = json.toString()
        CommonSQL.getInstance(activity).updateMessage(item)
        activity.startActivity(
            Intent(mContext, TransferDetailActivity::class.java)
                .putExtra("activity_intent_single_data", json.getString("order"))
        )
    }

    private fun clickRTC(item: MessageModel) {
        // The call type kept in the message content is sent with the current chat target.
        val type = JSONObject(item.content).getString("type")
        SingleChatService.send(mContext as Activity?, type, target)
    }

    private fun clickCard(item: MessageModel) {
        val content: String = item.content
        // Nothing happens when the content has no data object; otherwise the friend is fetched by
        // friend_id and the reply data goes to goPageByRelation with the argument "4".
        var data = DataUtils.getJSONObject(content, "data")
        data?.let {
            HttpRetro.req(HttpRetro.api.friend(data!!.getString("friend_id"))) {
                ActivityUtils.goPageByRelation(activity, it.data, "4")
            }
        }
    }

    private fun clickFile(item: MessageModel) {
        // Everything below runs in the permission callback, so it runs only once
        // READ_EXTERNAL_STORAGE is granted.
        ActivityUtils.permission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) {
            val obj = JSONObject(item.content)
            val fileUrl = obj.getString("fileUrl")
            // Entries whose type is 4 open in ImageActivity straight from the URL, with no
            // download.
            if (obj.getInt("type") == 4) {
                activity.startActivity(Intent(mContext, ImageActivity::class.java).putExtra("url", fileUrl))
            } else {
                val currentChatId = MyApplication.self?.chat_id ?: 0L
                // Turns a download status string into a toast and refreshes the list, posting to
                // the UI thread so the callback can be invoked from any thread.
                val action: (String) -> Unit = { s ->
                    activity.runOnUiThread {
                        Toast.makeText(
                            mContext,
                            when (s) {
                                "downloading" -> "开始下载"
                                "failure" -> "下载失败"
                                else -> "下载完成"
                            },
                            Toast.LENGTH_SHORT
                        ).show()
                        notifyDataSetChanged()
                    }
                }
                // The local path is kept per chat id under the key localPath-<chatId>. A missing
                // key, a downloading or failure marker, or a path whose file no longer exists each
                // starts a new download.
                if (!obj.has("localPath-$currentChatId")) {
                    FileUtils.downloadFile(item, activity, action)
                } else {
                    val localPath = obj.getString("localPath-$currentChatId")
                    if (localPath == "downloading" || localPath == "failure") {
                        FileUtils.downloadFile(item, activity, action)
                    } else {
                        val file = File(localPath)
                        if (file.exists() && file.isFile) {
                            // A downloaded file first opens in FileActivity; if that throws, a
                            // generic ACTION_VIEW intent is tried instead.
                            ActivityUtils.permission(activity, Manifest.permission.READ_PHONE_STATE) {
                                try {
                                    activity.startActivity(
                                        Intent(
                                            activity,
                                            FileActivity::class.java
                                        ).putExtra("activity_intent_single_data", file.absolutePath)
                                    )
                                } catch (e: Exception) {
                                    try {
                                        val intent = Intent()
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        intent.action = Intent.ACTION_VIEW
                                        val uri: Uri = when {
                                            Build.VERSION.SDK_INT >= 24 -> {
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                FileProvider.getUriForFile(
                                                    activity,
                                                    activity.packageName,
                                                    file
                                                )
                                            }

                                            else -> {
                                                Uri.fromFile(file)
                                            }
                                        }
                                        intent.setDataAndType(uri, "*/*")
                                        activity.startActivity(intent)
                                    } catch (e: Exception) {
                                        CustomDialog.showSimpleTip(activity, "打开失败,没有找到指定方式打开该文件")
                                    }
                                }
                            }
                        } else {
                            FileUtils.downloadFile(item, activity, action)
                        }
                    }
                }
            }
        }
    }

    private fun clickImg(item: MessageModel) {
        // The gallery holds every image message for the current target and modelCmd, and it opens
        // at the tapped message's index in that list.
        val imageList = CommonSQL.getInstance(mContext).getImageList(target, modelCmd)
        imageList?.let {
            // Each image message gives its imageUri as both thumbnail and original.
            val list = ArrayList<ImageInfo>(it.size)
            for (msg in it) {
                ImageInfo().apply {
                    val imgUrl = JSONObject(msg.content).getString("imageUri")
                    originUrl = imgUrl
                    thumbnailUrl = imgUrl
                    list.add(this)
                }
            }
            GlideLoader.showList(mContext as Activity, list, item.indexOff(it), onPicturePreviewListener)
        }
    }

    fun setPicturePreviewListener(onPicturePreviewListener: OnPicturePreviewListener) {
        this.onPicturePreviewListener = onPicturePreviewListener
    }

    private fun clickVc(item: MessageModel, view: View?) {
        // Voice data is stored in the message as base64 and is decoded to <messageId>-voice.amr in
        // the cache only when that file is absent, so later taps reuse it.
        var file = File(HttpRetro.cacheDir, "${item.messageId}-voice.amr")
        if (!(file.exists() && file.isFile)) {
            try {
                val json = JSONObject(item.content)
                val content = json.getString("content")
                FileUtils.decoderBase64File(content, file)
                // The first decode also sets hasRead to 1, hides the passed view and saves the
                // message. Any parse or decode failure ends the tap without playing.
                if (!json.has("hasRead")) {
                    json.put("hasRead", 1)
                    item.content = json.toString()
                    view?.visibility = View.GONE
                    CommonSQL.getInstance(activity).updateMessage(item)
                } else {
                    view?.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        }
        // Tapping the message that is already playing stops it and frees the player instead of
        // restarting it.
        if (currentPositionPlayed == item.messageId) {
            stopVc()
            releaseMediaPlayer()
            return
        }
        if (mediaPlayer == null) createMediaPlayer()
        // Playback starts asynchronously. Once prepared, the previous row's playing state is
        // cleared, this message is marked and playback begins; on completion the state is cleared
        // and the player released.
        mediaPlayer?.setOnPreparedListener {
            stopVc()
            startVc(item.messageId)
            mediaPlayer?.start()
        }
        mediaPlayer?.setOnCompletionListener {
            stopVc()
            releaseMediaPlayer()
        }
        // reset returns a used player to the idle state, which setDataSource requires.
        mediaPlayer?.reset()
        mediaPlayer?.setDataSource(file.path)
        mediaPlayer?.prepareAsync()
        mediaPlayer?.isLooping = false
    }

    fun createMediaPlayer() {
        try {
            // The result is a freshly built player unless the current one is playing, in which
            // case that one is kept. Releasing along the way also zeroes currentPositionPlayed.
            if (mediaPlayer == null) mediaPlayer = MediaPlayer()
            // An idle player is replaced by a fresh instance
            if (mediaPlayer?.isPlaying != true) {
                releaseMediaPlayer()
                mediaPlayer = MediaPlayer()
            }
        } catch (e: IllegalStateException) {
            releaseMediaPlayer()
            mediaPlayer = MediaPlayer()
        }
        // A playback error rebuilds the player through createMediaPlayer, and returning false
        // reports the error as not handled.
        mediaPlayer?.setOnErrorListener { mp, what, extra ->
            createMediaPlayer()
            false
        }
    }

    fun releaseMediaPlayer() {
        // Clearing currentPositionPlayed first leaves no row marked as playing. An
        // IllegalStateException from stop in a state that cannot stop is ignored, so release still
        // runs.
        currentPositionPlayed = 0
        try {
            mediaPlayer?.stop()
        } catch (e: IllegalStateException) {
        }
        mediaPlayer?.release()
        mediaPlayer = null
    }

}
