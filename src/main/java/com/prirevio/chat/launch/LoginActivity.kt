/*
 * Runs the phone and password login screen. The login button is enabled only once the input looks
 * valid. Tapping it goes through ActivityUtils.permissionMost and then doLogin, but logs off first
 * when a token is already stored. The permission callback calls doLogin again only when every
 * permission was granted. doLogin sends the credentials through HttpRetro, and its callback stores
 * the returned user in CommonSQL, MyApplication.self and the Preference token. It then opens
 * MainActivity and leaves this screen.
 */
package com.prirevio.chat.launch

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.Preference
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_login

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setTranslucent()
        ivBack.setOnClickListener {
            onBackPressed()
        }

        etPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Only password edits re-check this, so changing the phone alone does not update
                // the button. For example, "12345" (5 characters) keeps the button disabled and
                // "123456" enables it, as long as the phone has exactly 11 characters.
                btnPhone.isEnabled = p0.toString().trim().length > 5 && etPhone.text.trim().length == 11
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        btnPhone.setOnClickListener {
            // With no stored token, the permission check and login start at once. Otherwise the
            // logoff request runs first, and the login starts from its callback.
            if (Preference.token.isEmpty()) {
                ActivityUtils.permissionMost(mContext!!) {
                    doLogin()
                }
            } else {
                HttpRetro.req(HttpRetro.api.logoff()) {
                    ActivityUtils.permissionMost(mContext!!) {
                        doLogin()
                    }
                    null
                }
            }
        }

        tvForget.setOnClickListener {
            doForget()
        }

        if (MyApplication.start_phone.isNotEmpty()) {
            etPhone.setText(MyApplication.start_phone)
        }
    }

    private fun doForget() {
        val phone = etPhone.text.trim().toString()
        // The same 11-character rule as the login button applies before the phone is passed on to
        // ForgetPasswordActivity.
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(Intent(mContext, ForgetPasswordActivity::class.java).putExtra("activity_intent_single_data", phone))
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 9999 is handled. Any non-granted entry sets result to false, and an
        // empty grantResults array leaves it true.
        if (requestCode == 9999) { //再次判断是否真的全部获取权限
            var result = true
            grantResults.forEach {
                if (it != PackageManager.PERMISSION_GRANTED) {
                    result = false
                    return@forEach
                }
            }
            if (result) {
                doLogin()
            } else {
                CustomDialog.showSimpleTip(mContext!!,"授权失败,请去设置中开启权限")
            }
        }
    }

    fun doLogin() {
        val phone = etPhone.text.trim().toString()
        val password = etPassword.text.trim().toString()
        HttpRetro.req(HttpRetro.api.login(phone, password), null, btnPhone) {
            // Drops any existing socket connection before the new user's data and token are
            // stored.
            MyApplication.socket?.disconnect()

            CommonSQL.getInstance(mContext!!).insertUser(it.data.userinfo)
            MyApplication.self = it.data.userinfo
            Preference.putToken(it.data.userinfo.token)
            startActivity(Intent(mContext, MainActivity::class.java))
            // Runs after MainActivity is started so that the login screen closes behind it.
            onBackPressed()
            ""
        }
    }

    override fun doBusiness() {

    }
}
