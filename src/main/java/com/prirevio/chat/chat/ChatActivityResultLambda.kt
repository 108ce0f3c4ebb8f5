/*
 * Handles the result of picking a video or file. On result code 200 it shows loading, resolves the
 * Uri to a File and sends it through the activity's adapter. Type 6 goes out as a SightMsg with a
 * thumbnail; every other type goes out as a FileMsg.
 */
package com.prirevio.chat.chat

import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.prirevio.chat.R
import com.prirevio.core.glide.GlideApp
import com.prirevio.core.sql.MessageType
import com.prirevio.core.util.DataUtils
import com.prirevio.core.util.FileUtils
import com.prirevio.core.base.BaseActivity

/**
 * Result 处理：发送选中的视频或文件
 */
class ChatActivityResultLambda(private val uri: Uri, private val activity: BaseChatActivity): (Int) -> Unit {
    override fun invoke(arg: Int) {
        // Any other result code does nothing, not even the loading message.
        if (arg == 200){
            activity.handler?.let {
                val msg = Message()
                msg.what = BaseActivity.START_LOADING
                msg.arg1 = 5
                it.sendMessage(msg)
            }
            val file = DataUtils.parseUri(uri, activity.mContext!!)
            // If parseUri yields null, nothing is sent, though the loading message has already
            // gone out.
            if (file != null){
                val type = FileUtils.getFileType(file)
                if (type == 6){
                    val mediaPlayer = MediaPlayer()
                    // MediaPlayer reports the duration in milliseconds. The finally releases the
                    // player even when setDataSource or prepare throws; that exception then leaves
                    // invoke.
                    val duration = try {
                        mediaPlayer.setDataSource(file.path)
                        mediaPlayer.prepare()
                        mediaPlayer.duration
                    } finally {
                        mediaPlayer.release()
                    }
                    // frame(1000) asks Glide for the video frame at 1000 microseconds, and
                    // CenterCrop crops it to the target.
                    val options = RequestOptions()
                        .frame(1000)
                        .transform(CenterCrop())
                    // get() blocks the calling thread until the bitmap is decoded, so the
                    // thumbnail exists before the JSON is built.
                    val bitmap: Bitmap = GlideApp
                        .with(activity.mContext!! as FragmentActivity)
                        .setDefaultRequestOptions(options)
                        .asBitmap()
                        .load(file)
                        .submit()
                        .get()
                    // duration/1000 truncates to whole seconds, so 65432 ms is sent as 65.
                    activity.mAdapter.sendMessage(
                        MessageType.SightMsg,
                        activity.createJSON()
                            .put("sightUrl", file.path)
                            .put("content", FileUtils.bitmapToBase64(bitmap))
                            .put("duration", duration/1000)
                            .put("size", file.length())
                            .put("name", file.name)
                    ) {
                        // The warning banner is shown only for status 504 and is hidden for any
                        // other status.
                        activity.findViewById<FrameLayout>(R.id.f_warn).visibility = if (it.status == 504) View.VISIBLE else View.GONE
                    }
                } else {
                    // The raw number from getFileType is stored under "type" unchanged.
                    activity.mAdapter.sendMessage(
                        MessageType.FileMsg,
                        activity.createJSON()
                            .put("fileUrl", file.path)
                            .put("type", type)
                            .put("size", file.length())
                            .put("name", file.name)
                    ) {
                        activity.findViewById<FrameLayout>(R.id.f_warn).visibility = if (it.status == 504) View.VISIBLE else View.GONE
                    }
                }
            }
        }
    }
}
