/*
 * Runs the second, confirming step of entering a payment password and sends the request that
 * applies it. The first entry arrives as the "new_password" extra, and the result of the request
 * is shown by StateActivity. When the confirmation differs, the screen closes without any request.
 * When it matches, one of three API calls is chosen from the other extras. Whatever result
 * StateActivity returns is passed back to this screen's caller in onActivityResult.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.prirevio.chat.R
import com.prirevio.chat.launch.StateActivity
import com.prirevio.chat.wxapi.PassWordLayout
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils

class AgainPayActivity:BaseActivity() {

    override fun bindLayout(): Int =R.layout.activity_pay_password

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<TextView>(R.id.tvTitle).text="确认支付密码"
        findViewById<TextView>(R.id.tvTip)
            .text="请再次输入新支付密码"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<PassWordLayout>(R.id.passLayout).setPasswordListener(object :PassWordLayout.PasswordListener{
            override fun onChange(pwd: String?) {
            }

            override fun onFinished(pwd: String?) {
                // The first entry comes from the launching screen. Kotlin == compares string
                // contents, so the two entries only have to hold the same digits.
                val stringExtra = intent.getStringExtra("new_password")
                if(pwd == stringExtra){
                    val code = intent.getStringExtra("code")
                    val old_password = intent.getStringExtra("old_password")
                    // The entered digits are cleared before the request goes out; the requests send
                    // the pwd argument.
                    findViewById<PassWordLayout>(R.id.passLayout).removeAllPwd()
                    // A non-empty "code" takes priority and selects forgetPay, else a non-empty
                    // "old_password" selects changePay, else setPay. For example, an empty code
                    // with old_password "123456" leads to changePay. forgetPay receives both
                    // entries, which are equal at this point.
                    HttpRetro.req(
                        if(!code.isNullOrEmpty()){
                            HttpRetro.api.forgetPay(stringExtra,pwd!!,code)
                        }else{
                            if(!old_password.isNullOrEmpty()){
                                HttpRetro.api.changePay(pwd!!,old_password)
                            }else{
                                HttpRetro.api.setPay(pwd!!)
                            }
                        }
                        ,null,null,{
                            // The fourth argument opens StateActivity with "failure" and the fifth
                            // with "success". Both use REQUEST_FOR_PASSWORD_STATE, so
                            // onActivityResult handles either outcome the same way.
                            startActivityForResult(Intent(mContext, StateActivity::class.java)
                                .putExtra("activity_intent_single_data","failure"),ActivityUtils.REQUEST_FOR_PASSWORD_STATE)
                        },{
                            startActivityForResult(
                                Intent(mContext, StateActivity::class.java)
                                .putExtra("activity_intent_single_data","success"),ActivityUtils.REQUEST_FOR_PASSWORD_STATE)
                            ""
                        })
                }else{
                    // A mismatch shows a toast and finishes the activity without contacting the
                    // server.
                    Toast.makeText(mContext,"两次密码不同",Toast.LENGTH_SHORT).show()
                    finish()
                }
            }

            override fun onNull() {
            }
        })
    }

    override fun doBusiness() {
        // Half a second after doBusiness runs, a click is performed on the password layout.
        findViewById<PassWordLayout>(R.id.passLayout).postDelayed({
            findViewById<PassWordLayout>(R.id.passLayout).performClick()
        },500L)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // StateActivity's result code becomes this activity's result before it finishes, so the
        // caller sees the outcome of the whole flow.
        if(requestCode == ActivityUtils.REQUEST_FOR_PASSWORD_STATE){
            setResult(resultCode)
            finish()
        }
    }

}
