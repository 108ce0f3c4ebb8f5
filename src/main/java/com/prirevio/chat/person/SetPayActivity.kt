/*
 * First step of setting a payment password. The PassWordLayout collects a new password, which is
 * forwarded on the activity's own intent to AgainPayActivity for confirmation. doBusiness
 * simulates a click on the layout 500 ms after setup. onActivityResult decides how to pass the
 * confirmation result back to the caller, depending on whether an old_password extra arrived.
 */
package com.prirevio.chat.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.prirevio.chat.R
import com.prirevio.chat.wxapi.PassWordLayout
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.util.ActivityUtils

class SetPayActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_pay_password
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<TextView>(R.id.tvTitle).text = "设置支付密码"
        findViewById<TextView>(R.id.tvTip).text = "请设置新支付密码"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        findViewById<PassWordLayout>(R.id.passLayout).setPasswordListener(object : PassWordLayout.PasswordListener {
            override fun onNull() {

            }

            override fun onChange(psw: String?) {

            }

            override fun onFinished(psw: String?) {
                // The entered digits are cleared before leaving, so coming back to this screen
                // starts with an empty layout.
                findViewById<PassWordLayout>(R.id.passLayout).removeAllPwd()
                // Reuses the incoming intent, so extras such as old_password travel on to
                // AgainPayActivity along with new_password.
                intent.setClass(getMContext()!!, AgainPayActivity::class.java)
                intent.putExtra("new_password", psw) // 将 password 传递给下一个 activity
                startActivityForResult(intent, ActivityUtils.REQUEST_FOR_PASSWORD_STATE)
            }
        })
    }

    override fun doBusiness() {
        findViewById<PassWordLayout>(R.id.passLayout).postDelayed(object : Runnable {
            override fun run() {
                findViewById<PassWordLayout>(R.id.passLayout).performClick()
            }

        }, 500)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without an old_password extra, only a RESULT_OK confirmation closes this screen with
        // RESULT_OK, and any other result keeps it open. With one, any result for the request code
        // is passed back unchanged and the screen closes.
        val old_password = intent.getStringExtra("old_password")
        if (old_password == null || old_password.isEmpty()) {
            if (requestCode == ActivityUtils.REQUEST_FOR_PASSWORD_STATE && resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else {
            if (requestCode == ActivityUtils.REQUEST_FOR_PASSWORD_STATE) {
                setResult(resultCode)
                finish()
            }
        }
    }
}
