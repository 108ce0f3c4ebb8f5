/*
 * First step of password recovery: a "resetpwd" code is sent to the account in agentStr as soon as
 * the screen starts, and tvCode can send it again. Once the entered code passes checkCaptcha,
 * ResetPasswordActivity opens for a result, carrying the account and the code. A RESULT_OK reply
 * from it closes this screen as well.
 */
package com.prirevio.chat.launch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import kotlinx.android.synthetic.main.activity_password_forget_1.*
import com.prirevio.core.util.ActivityUtils

class ForgetPasswordActivity : BaseActivity() {

    override fun bindLayout(): Int =R.layout.activity_password_forget_1

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener{ onBackPressed() }
        tvCode.setOnClickListener { doSend() }
        tvNext.setOnClickListener { next()  }
        // The send and check calls both read agentStr, so editing the account field changes which
        // account the next code is sent to and checked against.
        etAccount.setText(agentStr)
        etAccount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                agentStr = s?.toString()?.trim().toString()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Four or more non-blank characters enable Next, and any edit hides the tip the
                // send call may have shown.
                tvNext.isEnabled = s?.toString()?.trim().toString().length > 3
                tvTip.visibility=View.GONE
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun next(){
        val code=etCode.text.toString().trim()
        if(code.isEmpty()){
            Toast.makeText(mContext,"验证码不能为空",Toast.LENGTH_SHORT).show()
            return
        }
        // The code is checked for the same account and purpose it was sent for. The reset screen
        // gets the account under "activity_intent_single_data" and the code under "code".
        HttpRetro.req(HttpRetro.api.checkCaptcha(agentStr?:"","resetpwd",code),view = tvNext) {
            startActivityForResult(
                Intent(
                    mContext,
                    ResetPasswordActivity::class.java
                ).putExtra("activity_intent_single_data", agentStr)
                    .putExtra("code", code),ActivityUtils.REQUEST_FOR_RESET_PASSWORD
            )
            ""
        }
    }

    override fun doBusiness() {
        doSend()
    }

    private fun doSend(){
        HttpEngine.send(mContext, agentStr?:"","resetpwd", tvCode,tvTip)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
           when(requestCode){
               // Only a RESULT_OK from the reset request leaves this screen. Any other result
               // keeps the user here to retry.
               ActivityUtils.REQUEST_FOR_RESET_PASSWORD ->onBackPressed()
           }
        }
    }

    override fun initData(bundle: Bundle?) {}
}
