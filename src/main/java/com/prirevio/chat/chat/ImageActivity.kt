/*
 * Shows one chat image full-screen with Glide and lets the user copy it into the device gallery.
 * initData reads the source from the launch bundle, initView starts the loading animation and
 * tap-to-close, and doBusiness picks the local-file or network path depending on whether filePath
 * is empty. For network images, a placeholder is decoded from a base64 thumbnail kept in the
 * stored message. Saving then fetches the bitmap again, writes a JPEG to the HTTP cache directory
 * and registers it with the media scanner and MediaStore, while local files are registered in
 * place.
 */
package com.prirevio.chat.chat

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.util.ActivityUtils

import java.io.File
import java.io.FileOutputStream

import org.json.JSONObject

/**
 *功能描述：Glide加载图片预览，可保存到相册
 **/
class ImageActivity : BaseActivity() {
    private var filePath: String? = null
    private var messageId: Long? = null
    var url: String? = null

    override fun initData(bundle: Bundle?) {
        // Each key is read only when present, so a missing key keeps the current value, and a
        // present but null string becomes an empty string.
        filePath =
            if (bundle != null && bundle.containsKey("file")) bundle.getString("file") ?: "" else filePath
        url = if (bundle != null && bundle.containsKey("url")) bundle.getString("url") ?: "" else url
        // When the key is absent this stays null; getPlaceHolder treats null and 0 alike as having
        // no stored message.
        messageId = if (bundle != null && bundle.containsKey("messageId")) bundle.getLong("messageId") else messageId
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        // The animation stays visible until the shared listener hides ivLoading on success.
        Glide.with(mContext!!).load(R.drawable.loading).into(findViewById(R.id.ivLoading))
        findViewById<ImageView>(R.id.ivImg).setOnClickListener {
            onBackPressed()
        }
    }

    override fun doBusiness() {
        // A single listener serves both branches. Returning false lets Glide still apply the
        // result to the target, and ivLoading is hidden only on success, so it stays visible after
        // a failure.
        val listener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // A failure without an exception shows the fixed fallback text instead.
                Toast.makeText(mContext, if (e == null) "加载出错" else e.message, Toast.LENGTH_SHORT).show()
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                d: DataSource,
                r: Boolean
            ): Boolean {
                findViewById<ImageView>(R.id.ivLoading).visibility = View.GONE
                return false
            }

        }
        //从网络获取
        if (filePath.isNullOrEmpty()) {
            Glide.with(this)
                .load(url)
                .listener(listener)
                .placeholder(getPlaceHolder())
                .into(findViewById(R.id.ivImg))
            findViewById<TextView>(R.id.tvSave).setOnClickListener {
                // save runs only after the permission check passes, and a null url is passed as an
                // empty string.
                ActivityUtils.permission(mContext!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    save(url ?: "", findViewById(R.id.ivImg))
                }
            }
        } else { //从本地获取
            val file = File(filePath!!)
            Glide.with(mContext!!)
                .load(file)
                .listener(listener)
                .placeholder(R.drawable.ic_image_black_24dp)
                .into(findViewById(R.id.ivImg))
            findViewById<TextView>(R.id.tvSave).setOnClickListener {
                //保存到相册
                MediaScannerConnection.scanFile(this, arrayOf(filePath!!), null) { path: String?, uri: Uri? -> }
                Toast.makeText(mContext, "保存成功", Toast.LENGTH_LONG).show()
                //系统数据库插入数据
                try {
                    // A failed insert is only logged, and the broadcast below still runs.
                    MediaStore.Images.Media.insertImage(contentResolver, file.absolutePath, file.name, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                //告诉系统扫描图片
                MyApplication.context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))

            }
        }
    }

    private fun getPlaceHolder(): Drawable? {
        // A stored thumbnail is tried only when all three conditions hold. For example, messageId
        // 0 or an empty url falls back to the default icon.
        return if (messageId != null && messageId != 0L && !url.isNullOrEmpty()) {
            val sql = CommonSQL.getInstance(mContext!!)
            val item = sql.loadMessage(messageId!!)
            if (item == null) ContextCompat.getDrawable(this, R.drawable.ic_image_black_24dp)
            else {
                // The stored message content is parsed as JSON whose "content" field holds base64
                // image bytes.
                val json = JSONObject(item.content)
                val decode = json.getString("content")
                val bytes = Base64.decode(decode, Base64.DEFAULT)
                // decodeByteArray returns null for bytes that are not an image, leaving the
                // drawable without a bitmap.
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                BitmapDrawable(resources, bitmap)
            }
        } else ContextCompat.getDrawable(this, R.drawable.ic_image_black_24dp)
    }

    fun save(data: String, imageView: ImageView) {
        // The image is loaded again as a Bitmap so that it can be written out as a JPEG file.
        Glide.with(this)
            .asBitmap()
            .load(data)
            .into(object : CustomViewTarget<ImageView, Bitmap>(imageView) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The name comes from the view's hashCode, so repeated saves from the same
                    // view write to the same file and overwrite it.
                    val file = "JPEG_LookTak ${imageView.hashCode()}.jpg"
                    val dir = File(HttpRetro.cacheDir, file)
                    try {
                        // A write failure is only logged, and the scan, toast and insert still
                        // follow.
                        val fos = FileOutputStream(dir)
                        resource.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    //保存到相册
                    MediaScannerConnection.scanFile(mContext, arrayOf(dir.absolutePath), null) { path: String?, uri: Uri? -> }
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_LONG).show()
                    //系统数据库插入数据
                    try {
                        MediaStore.Images.Media.insertImage(contentResolver, dir.absolutePath, file, null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    MyApplication.context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dir)))
                }

                override fun onResourceCleared(placeholder: Drawable?) {}
                // A failed download does nothing, so the user gets no toast.
                override fun onLoadFailed(errorDrawable: Drawable?) {}
            })

    }

    override fun bindLayout(): Int =
        R.layout.activity_image_preview
}
