/*
 * First step of changing the pay password, on the shared pay-password layout with its own title
 * and tip. When PassWordLayout reports a full entry, the boxes are cleared and the password is
 * sent to api.checkPay. On success, SetPayActivity opens for a result with the checked password as
 * old_password, and an OK result from it closes this screen.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.chat.wxapi.PassWordLayout
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils

class ChangePayActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_pay_password

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<TextView>(R.id.tvTitle).text = "修改支付密码"
        findViewById<TextView>(R.id.tvTip).text = "请输入支付密码验证身份"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<PassWordLayout>(R.id.passLayout).setPasswordListener(object : PassWordLayout.PasswordListener {
            override fun onFinished(pwd: String?) {
                // Cleared before the request; no error callback is passed, so after a failed check
                // the user just faces empty boxes to retry.
                findViewById<PassWordLayout>(R.id.passLayout).removeAllPwd()
                // A null entry is sent as an empty string.
                HttpRetro.req(HttpRetro.api.checkPay(pwd ?: ""), success = {
                    startActivityForResult(Intent(mContext, SetPayActivity::class.java).putExtra("old_password", pwd),ActivityUtils.REQUEST_FOR_PASSWORD_STATE)
                })
            }

            override fun onChange(pwd: String?) {
            }

            override fun onNull() {
            }
        })
    }

    override fun doBusiness() {
        // The layout is clicked 500 ms after doBusiness runs, as if the user had tapped it.
        findViewById<PassWordLayout>(R.id.passLayout).postDelayed({
            findViewById<PassWordLayout>(R.id.passLayout).performClick()
        },500)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK from SetPayActivity ends this step too; other results leave the entry screen
        // open.
        if (requestCode == ActivityUtils.REQUEST_FOR_PASSWORD_STATE && resultCode == RESULT_OK) {
            finish()
        }
    }

}
