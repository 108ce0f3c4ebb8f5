/*
 * Shows the profile held in the record returned by MyApplication.getSelf(), with no network
 * request. initView sets the status bar and the back button, and doBusiness copies the avatar,
 * nickname, sign, ID and sex icon into the views.
 */
package com.prirevio.chat.contact

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.prirevio.chat.R
import com.prirevio.chat.chat.ImageActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import kotlinx.android.synthetic.main.activity_user_detail.*

class UserDetailActivity : BaseActivity() {

    override fun doBusiness() {
        // If getSelf() returns null, the safe call skips the whole block and the views keep their
        // layout defaults.
        MyApplication.getSelf()?.apply {
            GlideLoader.loadRound(mContext as Activity?, avatar, ivAvatar)
            // A tap passes the raw avatar to ImageActivity under "url", with no default fallback
            // for an empty value.
            ivAvatar.setOnClickListener {
                this@UserDetailActivity.startActivity(
                    Intent(mContext, ImageActivity::class.java)
                    .putExtra("url", avatar))
            }
            tvNick.text = nickname
            tvSign.text = sign
            tvId.text = "ID: ${display_id}"
            // Same mapping as the service detail: 1 gives the boy icon, 2 the girl icon, and
            // anything else the neutral icon.
            ivSex?.setImageResource(when (sex) {
                1 -> R.drawable.ic_icon_boy
                2 -> R.drawable.ic_icon_girl
                else -> R.drawable.ic_icon_sex_none
            })
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun bindLayout(): Int {
        return R.layout.activity_user_detail
    }

    override fun initView(savedInstanceState: Bundle?, view: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener {
            this.onBackPressed()
        }
    }

}
