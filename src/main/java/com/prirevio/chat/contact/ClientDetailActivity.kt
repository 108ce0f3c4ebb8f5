/*
 * Shows one contact's profile. It requests the friend record through HttpRetro and fills the
 * avatar, nickname, sign, ID and sex icon from the response. The two launch extras are not
 * displayed. They are only passed on, with the friend's id, to RemarkActivity when rlAdd is
 * tapped.
 */
package com.prirevio.chat.contact

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.prirevio.chat.R
import com.prirevio.chat.chat.ImageActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import kotlinx.android.synthetic.main.activity_client_detail.*

class ClientDetailActivity : BaseActivity() {

    var from:String = "0"
    var phone:String = ""

    override fun bindLayout(): Int = R.layout.activity_client_detail

    override fun initData(bundle: Bundle?) {
        // A missing bundle or extra falls back to "0" and "", so both values are always non-null
        // when forwarded.
        from = bundle?.getString("from")?:"0"
        phone = bundle?.getString("display_phone")?:""

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
    }


    override fun doBusiness() {

        // A null agentStr is sent as an empty string. The avatar and rlAdd click listeners are
        // attached only inside the success callback. Sex 1 maps to the boy icon, 2 to the girl
        // icon, and any other value to the neutral icon.
        HttpRetro.req(HttpRetro.api.friend(agentStr?:""), success = {
            GlideLoader.loadRound(mContext as Activity, it.data.avatar, findViewById(R.id.ivAvatar))
            ivAvatar.setOnClickListener { _ -> startActivity(Intent(mContext, ImageActivity::class.java).putExtra("url", it.data.avatar))  }
            tvNick.text = it.data.nickname
            tvSign.text = it.data.sign
            tvId.text = "ID: "+it.data.display_id


            val ivSex = findViewById<ImageView>(R.id.ivSex)
            ivSex?.setImageResource(if (it.data.sex == 1) R.drawable.ic_icon_boy else if (it.data.sex == 2) R.drawable.ic_icon_girl else R.drawable.ic_icon_sex_none)


            rlAdd.setOnClickListener { _ ->
                startActivity(Intent(mContext, RemarkActivity::class.java)
                    .putExtra("activity_intent_single_data", it.data.friend_id.toString())
                    .putExtra("from",from)
                    .putExtra("display_phone",phone)
                )

            }


        })

    }


}
