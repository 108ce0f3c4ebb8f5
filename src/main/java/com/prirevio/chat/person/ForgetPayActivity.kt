/*
 * Runs the first step of a pay-password reset for the logged-in user's phone number, which is
 * shown read-only. A code is requested as soon as the screen opens, and again from tvCode. The
 * typed code is carried forward in the intent. An OK result coming back means the reset finished,
 * so this screen passes OK on and closes.
 */
package com.prirevio.chat.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpEngine
import kotlinx.android.synthetic.main.activity_mobile.*
import com.prirevio.core.util.ActivityUtils

/**
 * Forgotten pay password: a code is sent to the user's phone, then SetPayActivity and
 * AgainPayActivity take the new password and send it with the code through forgetPay.
 */
class ForgetPayActivity : BaseActivity() {

    private var account: String? = null

    override fun bindLayout(): Int = R.layout.activity_mobile

    override fun initData(savedInstanceState: Bundle?) {
        // Null when no user is loaded; doSend then sends an empty number.
        account = MyApplication.self?.mobile
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener { onBackPressed() }
        tvCode.setOnClickListener { doSend() }
        tvNext.setOnClickListener { next() }
        etAccount.setText(account)
        etAccount.isEnabled = false
    }

    private fun next() {
        val code = etCode.text.trim().toString()
        if (code.isEmpty()) {
            Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // The code is not checked here. It travels as the "code" extra and reaches the server only
        // with the new password.
        startActivityForResult(Intent(mContext, SetPayActivity::class.java).putExtra("code", code), ActivityUtils.REQUEST_FOR_PASSWORD_STATE)
    }

    override fun doBusiness() {
        doSend()
    }

    private fun doSend() {
        // Uses the event "resetpay". tvCode counts down after a successful send, and errors appear
        // in tvTip.
        HttpEngine.send(mContext, account ?: "", "resetpay", tvCode, tvTip)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as the user backing out of SetPayActivity, leaves this screen
        // open for another try.
        if (requestCode == ActivityUtils.REQUEST_FOR_PASSWORD_STATE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
