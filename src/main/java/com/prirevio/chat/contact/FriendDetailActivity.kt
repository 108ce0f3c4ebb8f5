/*
 * Shows a friend's profile and offers ways to reach them: a settings screen, a chat, and voice or
 * video calls from a bottom sheet. Every screen it opens gets agentStr under the
 * "activity_intent_single_data" key, and calls also add a "call" extra of "voice" or "video". The
 * profile is fetched in onResume, so the views and the avatar and phone listeners are rebuilt each
 * time the screen comes back to the foreground. A call starts either in the permission helper's
 * callback or, after a system prompt, in onRequestPermissionsResult.
 */
package com.prirevio.chat.contact

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import cc.shinichi.library.bean.ImageInfo
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prirevio.chat.R
import com.prirevio.chat.chat.SingleChatActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils

class FriendDetailActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_friend_detail

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // The settings screen gets the same agentStr extra key as the chat screen, so both
            // identify the friend the same way.
            startActivity(Intent(mContext, FriendSetActivity::class.java)
                    .putExtra("activity_intent_single_data", agentStr))
        }
        findViewById<FrameLayout>(R.id.rlAdd).setOnClickListener {
            // After the chat opens, onBackPressed closes this detail screen, which leaves the chat
            // in front.
            ActivityCompat.startActivity(mContext!!, Intent(mContext!!, SingleChatActivity::class.java)
                    .putExtra("activity_intent_single_data", agentStr), null)
            onBackPressed()
        }
        findViewById<FrameLayout>(R.id.rlCall).setOnClickListener {
            call()
        }
    }

    override fun initData(bundle: Bundle?) {

    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // A null agentStr is sent as an empty string. Only a success handler is given, so a failed
        // request leaves the views as they were.
        HttpRetro.req(HttpRetro.api.friend(agentStr ?: ""), success = {
            GlideLoader.loadRound(mContext, it.data.avatar, findViewById(R.id.ivAvatar))
            findViewById<ImageView>(R.id.ivAvatar).setOnClickListener { _ ->
                GlideLoader.showList(mContext!!, listOf(ImageInfo().apply {
                    // An avatar that is null or empty falls back to a fixed default image. The
                    // viewer gets a one-item list with the same URL as origin and thumbnail,
                    // opened at index 0.
                    originUrl = if (it.data.avatar.isNullOrEmpty())
                        "https://assets.example/BANK-LOGO/default_logo.png"
                    else it.data.avatar
                    thumbnailUrl = if (it.data.avatar.isNullOrEmpty())
                        "https://assets.example/BANK-LOGO/default_logo.png"
                    else it.data.avatar
                }), 0)
            }
            findViewById<TextView>(R.id.tvNick).text = it.data.newName
            findViewById<TextView>(R.id.tvSign).text = it.data.sign
            findViewById<TextView>(R.id.tvId).text = "ID: ${it.data.display_id}"
            findViewById<ImageView?>(R.id.ivSex)?.setImageResource(when (it.data.sex) {
                1 -> R.drawable.ic_icon_boy
                2 -> R.drawable.ic_icon_girl
                else -> R.drawable.ic_icon_sex_none
            })
            findViewById<ImageView>(R.id.ivCollect).visibility = if (it.data.is_collect == 1) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tvRemark).text = it.data.nickname
            if (it.data.display_phone.isNullOrEmpty()) {
                // With no phone, a fixed notice is shown and no dial listener is set.
                findViewById<TextView>(R.id.tvPhone).text = "非手机通讯录添加不显示"
            } else {
                findViewById<TextView>(R.id.tvPhone).text = it.data.display_phone
                // Tapping the number dials display_phone through ActivityUtils.call.
                findViewById<TextView>(R.id.tvPhone).setOnClickListener { _ ->
                    ActivityUtils.call(it.data.display_phone, mContext!!)
                }
            }
        })

    }

    override fun doBusiness() {

    }

    private fun call() {
        val dialog = BottomSheetDialog(mContext!!)
        dialog.setContentView(R.layout.dialog_bottom_call)
        dialog.show()
        // Views are found after show() through the dialog delegate, and the null-safe calls skip
        // any view the layout lacks.
        dialog.delegate.findViewById<View?>(R.id.tvCancel)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.delegate.findViewById<View?>(R.id.tvVoice)?.setOnClickListener {
            ActivityUtils.permission(mContext!!, Manifest.permission.RECORD_AUDIO) {
                ActivityCompat.startActivity(mContext!!, Intent(mContext!!, SingleChatActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                        .putExtra("activity_intent_single_data", agentStr)
                        .putExtra("call", "voice"), null)
            }
            // The sheet closes at once, whether or not the permission is granted yet.
            dialog.dismiss()
        }
        dialog.delegate.findViewById<View?>(R.id.tvVideo)?.setOnClickListener {
            // Request code 200 matches the video branch in onRequestPermissionsResult.
            ActivityUtils.permissionCall(mContext!!, 200) {
                ActivityCompat.startActivity(mContext!!, Intent(mContext!!, SingleChatActivity::class.java)
                        .putExtra("activity_intent_single_data", agentStr)
                        .putExtra("call", "video"), null)
            }
            dialog.dismiss()
        }
        // Makes the sheet's container transparent, so only the inflated layout's own background
        // shows.
        dialog.window?.findViewById<View?>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 30005: microphone granted, start voice call; 200: call permissions granted, start video call
        if (requestCode == ActivityUtils.REQUEST_PERMISSION_FOR_RECORD_AUDIO && grantResults.isNotEmpty() && grantResults[0] == 0) {
            // grantResults[0] == 0 is PackageManager.PERMISSION_GRANTED, and only the first result
            // is checked.
            ActivityCompat.startActivity(mContext!!, Intent(getMContext()!!, SingleChatActivity::class.java).putExtra("activity_intent_single_data", agentStr).putExtra("call", "voice"), null)
        }
        if (requestCode == 200 && grantResults.isNotEmpty() && grantResults[0] == 0) {
            // Unlike the bottom-sheet video path, this restart adds FLAG_ACTIVITY_SINGLE_TOP.
            ActivityCompat.startActivity(mContext!!, Intent(getMContext()!!, SingleChatActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("activity_intent_single_data", agentStr).putExtra("call", "video"), null)
        }
    }
}
