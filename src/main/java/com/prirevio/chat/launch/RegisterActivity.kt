/*
 * Collects a phone number and area code for sign-up, requests a registration code for them, and on
 * success opens CaptchaActivity carrying both. The area code lives in tvArea's tag. It starts at
 * 86 and is replaced by whatever AreaActivity returns for request code 8989, so each later send
 * uses the latest choice.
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
import com.prirevio.core.bean.BaseBean
import com.prirevio.core.net.HttpRetro
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {
    override fun bindLayout(): Int = R.layout.activity_register
    override fun initData(bundle: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setTranslucent()
        ivBack.setOnClickListener { onBackPressed() }
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // More than 10 trimmed characters enables the button, so 11 or more do. The click
                // handler then narrows this to exactly 11.
                btnPhone.isEnabled = s.toString().trim().length > 10
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        btnPhone.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            // A 12-character entry passes the watcher but stops here with a toast and no request.
            if (phone.length != 11) {
                Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The cast of the tag relies on the assignment further down in initView, which runs
            // before any click can happen.
            HttpRetro.req(HttpRetro.api.send(phone, "register", tvArea.tag as String),
                success = {
                    startActivity(Intent(mContext, CaptchaActivity::class.java).putExtra(
                        "activity_intent_single_data", phone
                    ).putExtra("area", tvArea.tag as String))
                })
        }
        // The tag holds the selected area code, defaulting to 86
        var signUp = tvArea
        signUp.tag = "86"
        signUp.setOnClickListener {
            startActivityForResult(Intent(mContext, AreaActivity::class.java), 8989)
        }

    }

    override fun doBusiness() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to the 8989 request that carries data updates the area. For
        // example, a returned "44" shows "+44" and stores "44" in the tag.
        if (requestCode == 8989 && resultCode == Activity.RESULT_OK && data != null) {
            var area = data.getStringExtra("activity_intent_single_data")
            tvArea.text = "+" + area
            tvArea.tag = area
        }
    }
}
