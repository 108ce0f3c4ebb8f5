/*
 * Turns a check in the function bar into one action. The voice, emoji and function panels are
 * inflated and slid into root, and the album and camera open after their permission. rb2 and rb5
 * are handed to the subclass click listener. Each change first closes the keyboard if it is open
 * and removes any current panel, then runs the action on the activity handler. last_check_id
 * remembers the last handled id, and the one-shot buttons are unchecked after they run. The emoji
 * panel gets tab listeners that share a default-set flag, plus an 8-column grid.
 */
package com.prirevio.chat.chat

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirevio.chat.R
import com.prirevio.core.util.ActivityUtils

import kotlin.jvm.internal.Ref

/**
 * Drives the chat input's function bar, where exactly one bottom panel is shown at a time for the
 * checked button.
 */
class RadioClickListener(val activity: BaseChatActivity) : RadioGroup.OnCheckedChangeListener {
    /**
     * Zero means nothing has been handled yet. Resource ids are nonzero, so the first check always
     * passes the repeat test.
     */
    private var last_check_id = 0
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // The 50 ms delay is used only when the keyboard was open, so the panel is added after the
        // keyboard starts closing.
        var dl: Long = 0
        if (KeyboardUtil.isShownKeyBoard(activity.mContext)) {
            dl = 50
            KeyboardUtil.closeInputKeyboard(activity.mContext)
        }
        // The old panel is removed before the repeat check, so checking the same id again still
        // closes the current panel.
        activity.removeFunctionLayout()
        // Returning before the post means a repeat of the last id only closes the panel. The -1
        // that clearCheck reports differs from every real id, so it is stored and posted, and it
        // matches no branch.
        if (checkedId == last_check_id) return
        last_check_id = checkedId
        // Everything below runs on the activity handler after the delay. If the handler is null,
        // no panel opens, yet last_check_id has already changed.
        activity.handler?.postDelayed({ // 切换功能 checked
            when (checkedId) {
                R.id.rb1 -> { // 语音输入
                    // The audio panel is built only inside the callback of this RECORD_AUDIO
                    // request.
                    ActivityUtils.permission(
                        activity.mContext!!,
                        Manifest.permission.RECORD_AUDIO
                    ) {
                        activity.view(R.layout.bottom_audio)?.let { v ->
                            activity.initAudio(v)
                            // The animation is built before addView, so v.height is the height the
                            // view had before it was attached.
                            val mShowAction = TranslateAnimation(0f, 0f, 0f, v.height.toFloat()) //从自身位置滑到底部隐藏
                            activity.findViewById<LinearLayout>(R.id.root).addView(v)
                            mShowAction.duration = 200
                            v.startAnimation(mShowAction)
                        }
                    }
                }
                R.id.rb2 -> {
                    // rb2 and rb5 pass the button itself to the shared click listener, which tells
                    // the actions apart by view.
                    activity.initClick().onClick(activity.findViewById<RadioButton>(R.id.rb2))
                }
                R.id.rb3 -> { // 从手机上传图片
                    ActivityUtils.permission(activity.mContext!!, Manifest.permission.READ_EXTERNAL_STORAGE, 102) {
                        // The picked images come back through onActivityResult to pictureUtils and
                        // from there to its InitDataListener.
                        activity.pictureUtils.album2(activity.mContext!!)
                    }
                }
                R.id.rb4 -> { // 照相
                    ActivityUtils.permission(activity.mContext!!, Manifest.permission.CAMERA, 103) {
                        activity.pictureUtils.camera(activity.mContext!!)
                    }
                }
                R.id.rb5 -> {
                    activity.initClick().onClick(activity.findViewById<RadioButton>(R.id.rb5))
                }
                R.id.rb6 -> { // emoji表情
                    activity.view(R.layout.bottom_emoji)?.let { v ->
                        initEmoji(v)
                        val mShowAction = TranslateAnimation(0f, 0f, 0f, v.height.toFloat()) //从自身位置滑到底部隐藏
                        activity.findViewById<LinearLayout>(R.id.root).addView(v)
                        mShowAction.duration = 200
                        v.startAnimation(mShowAction)
                    }
                }
                R.id.rb7 -> { // 功能按钮
                    activity.view(R.layout.bottom_fun)?.let { v ->
                        initFunc(v)
                        val mShowAction = TranslateAnimation(0f, 0f, 0f, v.height.toFloat()) //从自身位置滑到底部隐藏
                        activity.findViewById<LinearLayout>(R.id.root).addView(v)
                        mShowAction.duration = 200
                        v.startAnimation(mShowAction)
                    }
                }
            }
            // rb2, rb3 and rb4 run one action instead of keeping a panel open, so they are
            // unchecked again. This does not reset last_check_id, so checking the same one again
            // still returns early.
            if (checkedId in arrayOf(R.id.rb2, R.id.rb3, R.id.rb4)) {
                activity.findViewById<RadioGroup>(R.id.rgFun).clearCheck()
            }
            // Runs for every id, including -1 after a clear, so the list moves to its last row
            // whenever the bottom area changes.
            activity.scrollBottom()
        }, dl)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initEmoji(v: View) {
        // This is a mutable flag shared by reference with the custom-emoji listener, so it can
        // toggle between the default and custom sets.
        val isDefault = Ref.BooleanRef()
        isDefault.element = true
        // Only the custom tab listener receives the shared flag; the default tab listener gets
        // just the panel view.
        v.findViewById<ImageView>(R.id.iv_custom_emoji).setOnClickListener(EmojiTabListener(v, isDefault, this))
        v.findViewById<ImageView>(R.id.iv_emoji).setOnClickListener(DefaultEmojiTabListener(v))
        // The emoji grid shows 8 columns and scrolls vertically.
        v.findViewById<RecyclerView>(R.id.rv_emoji).layoutManager = GridLayoutManager(activity.mContext, 8, GridLayoutManager.VERTICAL, false)
        v.findViewById<RecyclerView>(R.id.rv_emoji).adapter = EmojiGridAdapter(this)
    }

    private fun initFunc(v: View) {
        // The voice entry goes to the same subclass listener as the title entries and the rb2 and
        // rb5 buttons.
        v.findViewById<TextView>(R.id.ivVoice).setOnClickListener(activity.initClick())
        // The video entry is shown only when initCmd() returns 4.
        v.findViewById<TextView>(R.id.ivVideo).visibility = if (activity.initCmd() == 4) View.VISIBLE else View.GONE
        v.findViewById<TextView>(R.id.ivVideo).setOnClickListener(activity.initClick())
        v.findViewById<TextView>(R.id.ivFile).setOnClickListener(FileClickListener(this))
        v.findViewById<TextView>(R.id.ivLocation).setOnClickListener {
            ActivityUtils.permission(activity.mContext!!, Manifest.permission.ACCESS_FINE_LOCATION, 107) {
                // The chosen place comes back through onActivityResult under
                // REQUEST_FOR_CHAT_LOCATION, which sends it as an LBSMsg.
                activity.startActivityForResult(Intent(activity.mContext, LocActivity::class.java), ActivityUtils.REQUEST_FOR_CHAT_LOCATION)
                // Clears the bar only after the location permission is granted, so the button can
                // be checked again.
                activity.findViewById<RadioGroup>(R.id.rgFun).clearCheck()
            }
        }
    }
}
