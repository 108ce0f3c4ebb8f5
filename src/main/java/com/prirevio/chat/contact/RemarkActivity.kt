/*
 * Lets the user edit the greeting sent with a friend request and then submit it. initData reads
 * the request source from "from" (default "0") and reads display_phone. initView prefills the
 * message with the user's nickname and, for source "3", quotes display_phone as the group. The
 * Next button's enabled state follows the trimmed text after each edit. Tapping Next shows loading
 * and calls addFriend. Success closes the screen, and an error only stops the loading.
 */
package com.prirevio.chat.contact

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro

class RemarkActivity : BaseActivity() {

    var from = "0"
    /**
     * For source "3" this value appears only in the greeting. For any other source it is sent to
     * addFriend.
     */
    var displayPhone = ""

    override fun bindLayout(): Int {
        return R.layout.activity_remark
    }

    override fun initData(bundle: Bundle?) {
        from = bundle?.getString("from") ?: "0" // "3": group chat
        displayPhone = bundle?.getString("display_phone") ?: ""
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        val userInfo = MyApplication.getSelf()
        // The prefill runs before the text watcher below is attached, so it does not change
        // tvNext. Next keeps the layout's enabled state until the user edits.
        if (userInfo != null) {
            findViewById<TextInputEditText>(R.id.etNick).setText(
                if(from == "3")
                "你好，我是群聊 ‘$displayPhone’ 的${userInfo.nickname}"
                else
                    "你好，我是 ${userInfo.nickname}"
            )
        }
        val etNick = findViewById<TextInputEditText>(R.id.etNick)
        etNick.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val etStr = s?.trim()
                // Text of only spaces trims to empty and disables Next.
                findViewById<TextView>(R.id.tvNext).isEnabled = "$etStr".isNotEmpty()
            }

        })
    }

    override fun doBusiness() {
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // 请求接口
            val etStr = findViewById<TextInputEditText>(R.id.etNick).text?.trim().toString()

            // Loading is stopped only in the error callback, because success finishes the
            // activity.
            mContext!!.handler?.sendEmptyMessage(BaseActivity.START_LOADING)
            // For source "3" the phone argument is sent blank.
            HttpRetro.req(HttpRetro.api.addFriend(agentStr ?: "", etStr, if (from == "3") "" else displayPhone, from),
                view = findViewById<TextView>(R.id.tvNext),
                error = {
                    mContext!!.handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
                }) {
                finish()
                ""
            }
        }
    }
}
