/*
 * Plays a stored video message full screen, with a cover image decoded from the same message, and
 * offers a bottom menu to return the message id to the caller or save the video. initView reads
 * the message row keyed by agentStr and parses its JSON content for sightUrl, name and a base64
 * cover. It then configures the player and starts it. doBusiness wires the close and more buttons,
 * and the lifecycle overrides pause, resume and release playback.
 */
package com.prirevio.chat.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideApp
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.BottomDialog
import com.prirevio.core.util.FileUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_sight.*

import org.json.JSONObject

class SightActivity : BaseActivity() {


    override fun initData(bundle: Bundle?) {
        funllScreen()
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {


        // Each !! and toLong() throws if agentStr is null or not numeric, or if no message row
        // exists.
        val messageModel = CommonSQL.getInstance(mContext!!).loadMessage(agentStr!!.toLong())
        val jsonObject = JSONObject(messageModel!!.content)
        player.setUp(jsonObject.getString("sightUrl"), true, jsonObject.getString("name"))
        player.titleTextView.visibility = View.GONE

        //增加封面
        val imageView = ImageView(mContext)
        // -1 is MATCH_PARENT, so the cover fills the player in both directions.
        imageView.layoutParams = ViewGroup.LayoutParams(-1, -1)
        // The name includes the current millisecond time, so each opening writes a new cache file.
        // The delete branch only runs if that name already exists.
        val file = File(HttpRetro.cacheDir, System.currentTimeMillis().toString() + "-img.jpg")
        if (file.exists())
            Log.d("showImg", "delete =" + file.delete())
        Log.d("showImg", "createNewFile= " + file.createNewFile() + " ")
        // The JSON "content" field holds the cover image as base64. It is written to the file
        // before Glide loads it.
        FileUtils.decoderBase64File(jsonObject.getString("content"), file)

        GlideApp.with(mContext!!).load(file).centerCrop().into(imageView)
        player.thumbImageView = imageView
        player.fullscreenButton.visibility = View.GONE
        // Clicking the start button here begins playback as soon as the screen opens, without a
        // user tap.
        player.startButton.performClick()
        player.setHideKey(true)
        //设置底部进度条提示
        player.setBottomProgressBarDrawable(ContextCompat.getDrawable(mContext!!, R.drawable.progress_yellow))
        //设置底部进度条提示和细节
        player.setBottomShowProgressBarDrawable(ContextCompat.getDrawable(mContext!!, R.drawable.progress_yellow), ContextCompat.getDrawable(mContext!!, R.drawable.ic_circle))
        player.backButton.visibility = View.GONE
        //自动消失
        player.setDismissControlTime(1000)
        //左右滑动的进度条
        player.setShowDragProgressTextOnSeekBar(true)


    }

    override fun doBusiness() {
        close.setOnClickListener {
            finish()
        }

        more.setOnClickListener {
            val builder = BottomDialog(mContext!!)
            builder.show(R.layout.dialog_bottom_more_play).click(R.id.tvCancel, R.id.tvReport1, R.id.tvReport2, R.id.tvReport3) { dialog, vId ->
                when (vId) {
                    R.id.tvReport1 -> {
                        // Hands agentStr back to the caller under this key, so the caller knows
                        // which message was chosen, then closes the screen.
                        setResult(Activity.RESULT_OK, Intent().putExtra("activity_intent_single_data", agentStr))
                        dialog.dismiss()
                        finish()
                    }
                    R.id.tvReport2 -> {

                        // Storage permission must be granted at runtime only from Android M. On
                        // older versions it is granted at install, so the save runs directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //检测是否有写的权限
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED) {
                                // 没有写的权限，去申请写的权限，会弹出对话框
                                requestPermissions(arrayOf(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE), ActivityUtils.REQUEST_PERMISSION_FOR_STORAGE)
                            } else {
                                // The message is read and parsed again here instead of reusing the
                                // values from initView.
                                val sql = CommonSQL.getInstance(mContext!!)
                                        .loadMessage(agentStr!!.toLong())
                                val jsonObject = JSONObject(sql!!.content)
                                val url = jsonObject.getString("sightUrl")
                                ActivityUtils.saveVideoToGallery(mContext as Activity, url)
                            }

                        } else {
                            val sql = CommonSQL.getInstance(mContext!!)
                                    .loadMessage(agentStr!!.toLong())
                            val jsonObject = JSONObject(sql!!.content)
                            val url = jsonObject.getString("sightUrl")
                            ActivityUtils.saveVideoToGallery(mContext as Activity, url)
                        }


                        // Runs after either the save or the permission request, so the dialog
                        // always closes.
                        dialog.dismiss()
                    }
                    R.id.tvReport3 -> {
                        dialog.dismiss()
                    }
                    R.id.tvCancel -> {
                        dialog.dismiss()
                    }
                }
            }
        }

    }


    override fun bindLayout(): Int {
        return R.layout.activity_sight
    }

    override fun onPause() {
        super.onPause()
        player?.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        player?.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases every GSYVideoManager player, not only this screen's player.
        GSYVideoManager.releaseAllVideos()
    }

    override fun onBackPressed() {
        // If the player is in window full mode, back leaves that mode first and keeps the activity
        // open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        // Clears the player callbacks before the activity finishes, so none of them fire on a
        // closing screen.
        player?.setVideoAllCallBack(null)
        super.onBackPressed()
    }
}
