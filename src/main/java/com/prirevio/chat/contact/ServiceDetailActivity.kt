/*
 * Shows the profile of the contact with the fixed id "7" and offers actions that depend on whether
 * that contact is already a friend. initView wires the back button and a link that opens a web
 * page. Each onResume requests the friend record through HttpRetro, and the success callback fills
 * the avatar, name, sign, ID, sex icon, collect mark and remark. The callback then shows either
 * settings and chat for a friend, or an add path through RemarkActivity for anyone else.
 */
package com.prirevio.chat.contact

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import cc.shinichi.library.bean.ImageInfo
import com.prirevio.chat.R
import com.prirevio.chat.chat.SingleChatActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.base.WebActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import kotlinx.android.synthetic.main.activity_service_detail.*

class ServiceDetailActivity : BaseActivity() {

    override fun doBusiness() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun bindLayout(): Int {
        return R.layout.activity_service_detail
    }

    override fun initView(savedInstanceState: Bundle?, view: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener {
            this.onBackPressed()
        }
        tvPhone.setOnClickListener {
            // The page URL is passed to WebActivity under the same single-data extra key that the
            // other screens use for ids.
            this.startActivity(Intent(mContext, WebActivity::class.java)
                .putExtra("activity_intent_single_data", "http://www.service-site.example/"))
        }
    }

    // Requesting here rather than in initData repeats the fetch whenever the screen returns to the
    // foreground, for example after FriendSetActivity or RemarkActivity, and each fetch sets the
    // click listeners again.
    override fun onResume() {
        super.onResume()
        // the service contact has the fixed id "7"
        HttpRetro.req(
            HttpRetro.api.friend("7"),
            success = { friend ->
                GlideLoader.loadRound(mContext as Activity?, friend.data.avatar, ivAvatar)
                ivAvatar.setOnClickListener {
                    // Opens the avatar in the image viewer as a one-item list that starts at index
                    // 0.
                    GlideLoader.showList(
                        mContext!!,
                        listOf(
                            ImageInfo().apply {
                                // takeIf keeps the avatar only when it is non-empty, so a null or
                                // "" avatar falls back to the default logo for both the full image
                                // and the thumbnail.
                                originUrl = friend.data.avatar.takeIf { it.isNullOrEmpty().not() } ?: "https://assets.example/BANK-LOGO/default_logo.png"
                                thumbnailUrl = friend.data.avatar.takeIf { it.isNullOrEmpty().not() } ?: "https://assets.example/BANK-LOGO/default_logo.png"
                            }
                        ), 0
                    )
                }
                tvNick.text = friend.data!!.newName
                tvSign.text = friend.data!!.sign
                tvId.text = "ID: ${friend.data!!.display_id}"
                ivSex?.setImageResource(when (friend.data!!.sex) {
                    // A sex value of 1 gives the boy icon and 2 the girl icon; any other value,
                    // such as 0, gives the neutral icon.
                    1 -> R.drawable.ic_icon_boy
                    2 -> R.drawable.ic_icon_girl
                    else -> R.drawable.ic_icon_sex_none
                })
                ivCollect.visibility = if (friend.data!!.is_collect == 1) View.VISIBLE else View.GONE
                tvRemark.text = friend.data!!.nickname

                if (friend.data!!.is_friend == 1) {
                    // Only an is_friend value of exactly 1 counts as a friend: settings and chat
                    // are shown, add is hidden, and rlAdd opens a chat.
                    tvNext.visibility = View.VISIBLE
                    tvAdd.visibility = View.GONE
                    tvChat.visibility = View.VISIBLE
                    tvNext.setOnClickListener {
                        this.startActivity(Intent(mContext, FriendSetActivity::class.java).putExtra("activity_intent_single_data", "7"))
                    }
                    rlAdd.setOnClickListener {
                        ActivityCompat.startActivity(
                            mContext!!, Intent(mContext, SingleChatActivity::class.java)
                                .putExtra("activity_intent_single_data", "7"), null
                        )
                        // The default onBackPressed finishes this screen, so pressing back from
                        // the chat skips this detail page.
                        onBackPressed()
                    }
                } else {
                    // For any other is_friend value, add is shown and rlAdd opens RemarkActivity
                    // with the friend_id and from set to "0".
                    tvNext.visibility = View.GONE
                    tvAdd.visibility = View.VISIBLE
                    tvChat.visibility = View.GONE
                    rlAdd.setOnClickListener {
                        this.startActivity(Intent(mContext, RemarkActivity::class.java).putExtra("activity_intent_single_data", friend.data!!.friend_id.toString()).putExtra("from", "0"))
                    }
                }
            })
    }

}
