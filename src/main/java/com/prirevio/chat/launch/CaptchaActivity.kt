/*
 * Second step of phone registration: the user enters the code sent to the account in agentStr, and
 * a successful register call stores the returned user locally, then opens the password screen.
 * When the screen starts, doBusiness runs a 60-second resend countdown on tvCode. Tapping tvCode
 * asks HttpEngine to send another "register" code for the area passed in the intent. The confirm
 * button first logs off any session that still holds a token, then registers, so the new token
 * replaces the old one.
 */
package com.prirevio.chat.launch

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import android.content.Intent

import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.util.Preference
import kotlinx.android.synthetic.main.activity_captcha.*

class CaptchaActivity : BaseActivity() {

    override fun bindLayout(): Int =R.layout.activity_captcha

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setTranslucent()
        ivBack.setOnClickListener{ onBackPressed()}
        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Confirm is enabled only from four non-blank characters on, so "123" keeps it
                // disabled and "1234" enables it.
                btnPhone.isEnabled=s.toString().trim().length > 3
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        tvCode.setOnClickListener { startCountDown() }
        // Without a token register directly, otherwise log the current account off first
        btnPhone.setOnClickListener { if(Preference.token.isEmpty())doRegister()
            else HttpRetro.req(HttpRetro.api.logoff()){doRegister()} }
    }
    internal fun doRegister(){
        HttpRetro.req(HttpRetro.api.register(agentStr?:"",etCode.text.toString().trim()),view = btnPhone){
            //注册成功，断开连接，进入设置密码页面
            MyApplication.socket?.disconnect()
            // The user row is saved before its token goes into Preference and the user becomes
            // MyApplication.self, so later screens see the new account.
            CommonSQL.getInstance(mContext!!).insertUser(it.data.userinfo)
            Preference.putToken(it.data.userinfo.token)
            MyApplication.self=it.data.userinfo
            startActivity(Intent(mContext, PasswordActivity::class.java))
        }
    }
    private fun startCountDown(){
        HttpEngine.send(mContext, agentStr?:"","register", tvCode,null,area = intent.getStringExtra("area")?:"")
    }

    override fun doBusiness() {
        // The timer counts down 60000 ms in 1000 ms ticks. The label shows whole seconds by
        // integer division, so 42500 ms reads 42s. When the timer finishes, tvCode is re-enabled.
        val timer=object : CountDownTimer(1000*60,1000){
            override fun onFinish() {
                mContext?.handler?.post {
                    tvCode?.setTextColor(Color.parseColor("#ff9600"))
                    tvCode?.isEnabled=true
                    tvCode?.text = "重新发送"
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                mContext?.handler?.post {
                    tvCode?.setTextColor(Color.parseColor("#D8D8D8"))
                    tvCode?.isEnabled=false
                    tvCode?.text = "重新发送 ${millisUntilFinished/1000}s"
                }
            }
        }
        timer.start()
        Toast.makeText(mContext,"发送成功", Toast.LENGTH_SHORT).show()
    }

    override fun initData(bundle: Bundle?) {}
}
