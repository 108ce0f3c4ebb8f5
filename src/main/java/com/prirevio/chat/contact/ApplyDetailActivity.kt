/*
 * Shows one friend request from the JSON string returned by getAgentStr, reading avatar, nickname,
 * display_id, from, remark, sign and sex. The add button sends passFriend for the stored friend_id
 * and closes the screen on success. Every field is filled inside one try block.
 */
package com.prirevio.chat.contact

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils
import kotlinx.android.synthetic.main.activity_apply_detail.*
import org.json.JSONObject

class ApplyDetailActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_apply_detail
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {

        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        // Null data, a missing key or a wrong type throws here and is silently caught, so only the
        // fields before the failing one are filled.
        try {
            var data = getAgentStr()!!
            var json = JSONObject(data)
            GlideLoader.loadRound(
                mContext as Activity,
                json.getString("avatar"),
                ivAvatar
            )
            tvNick.text = json.getString("nickname")
            tvId.text = "ID: " + json.getString("display_id")
            // `from` is an index into TYPE_FRIEND_FROM, and a value outside it throws before the
            // add button gets its listener.
            tvFrom.text = "通过‘" + ActivityUtils.TYPE_FRIEND_FROM[json.getInt("from")] + "’添加"
            tvRemark.text = json.getString("remark")
            rlAdd.setOnClickListener {
                // friend_id is read from the JSON at click time, not when the screen opens.
                val friendId = json.getString("friend_id")
                HttpRetro.req(HttpRetro.api.passFriend(friendId), view = rlAdd) {
                    // The screen closes only on success, and no error handler is passed.
                    finish()
                    ""
                }
            }
            tvSign.text = json.getString("sign")
            if (ivSex != null) {
                // A value of 1 shows the boy icon, 2 the girl icon, and any other value the
                // neutral icon.
                when (json.getInt("sex")) {
                    1 -> {
                        ivSex.setImageResource(R.drawable.ic_icon_boy)
                    }
                    2 -> {
                        ivSex.setImageResource(R.drawable.ic_icon_girl)
                    }
                    else -> {
                        ivSex.setImageResource(R.drawable.ic_icon_sex_none)
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    override fun doBusiness() {

    }

    override fun initData(bundle: Bundle?) {

    }
}
