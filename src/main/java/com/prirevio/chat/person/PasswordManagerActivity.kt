/*
 * Menu screen that routes to login-password and pay-password screens. The change-login entry
 * always works. The forget-login and both pay entries depend on the current user in
 * MyApplication.self. Pay routing reads that user's first_password flag once, when initView runs.
 * A value of 0 sends both pay entries to SetPayActivity. Any other value sends them to
 * ChangePayActivity and ForgetPayActivity.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.chat.launch.ForgetPasswordActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity

class PasswordManagerActivity : BaseActivity() {
    override fun bindLayout(): Int = R.layout.activity_password_manager

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()

        }
        findViewById<TextView>(R.id.tvChange).setOnClickListener {
            startActivity(Intent(mContext, ChangePasswordActivity::class.java))
        }
        // When self is null, tvForget, tvChangePay and tvForgetPay get no click listeners, so
        // tapping them does nothing.
        MyApplication.self?.let { user ->
            findViewById<TextView>(R.id.tvForget).setOnClickListener {
                startActivity(
                    Intent(mContext, ForgetPasswordActivity::class.java).putExtra(
                        "activity_intent_single_data",
                        user.mobile
                    )
                )
            }
            // For example, first_password 0 makes both pay buttons open SetPayActivity;
            // first_password 1 opens ChangePayActivity and ForgetPayActivity.
            val toSet =
                if (user.first_password == 0) SetPayActivity::class.java else ChangePayActivity::class.java
            val toForget =
                if (user.first_password == 0) SetPayActivity::class.java else ForgetPayActivity::class.java
            findViewById<TextView>(R.id.tvChangePay).setOnClickListener {
                startActivity(Intent(mContext, toSet))
            }
            findViewById<TextView>(R.id.tvForgetPay).setOnClickListener {
                // The mobile number is passed on whichever screen toForget names, including
                // SetPayActivity when first_password is 0.
                startActivity(Intent(mContext, toForget).putExtra("activity_intent_single_data", user.mobile))
            }

        }
    }

    override fun doBusiness() {
    }
}
