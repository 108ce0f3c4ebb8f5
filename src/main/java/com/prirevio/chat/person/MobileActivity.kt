/*
 * Checks the current mobile number before it can be changed. The stored number is shown masked and
 * cannot be edited. A "changemobile" code is sent when the screen starts and again on each tvCode
 * tap. Once the server accepts the typed code, ResetMobileActivity opens and this screen closes.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.BaseBean
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import kotlinx.android.synthetic.main.activity_mobile.*

class MobileActivity : BaseActivity() {

    // The unmasked number. doSend sends this one, while etAccount only shows the masked form.
    private var account: String? = null

    override fun initData(savedInstanceState: Bundle?) {
        account = MyApplication.self?.mobile
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener { onBackPressed() }
        tvCode.setOnClickListener { doSend() }
        tvNext.setOnClickListener { next() }
        // Mask the middle digits of an 11-digit number for display only
        var shownAccount = account
        if (account?.length == 11) {
            // Example: 12345678901 becomes 123****8901. The regex keeps the first three and last
            // four digits and masks the rest; numbers of other lengths are shown as they are.
            shownAccount = account?.replace(Regex("(\\d{3})(\\d+)(\\d{4})"), "$1****$3")
        }
        etAccount.setText(shownAccount)
        etAccount.isEnabled=false
        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Next is enabled only once the trimmed code is longer than three characters. Any
                // edit also hides the tip.
                tvNext.isEnabled = "${s?.trim()}".length > 3
                tvTip.visibility=View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    private fun next() {
        val code = etCode.text.trim().toString()
        // This check stays even though tvNext normally needs four characters before it can be
        // pressed.
        if (code.isEmpty()) {
            Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // On success the next screen starts and onBackPressed removes this one, so going back does
        // not return here.
        HttpRetro.req(HttpRetro.api.mobile( code), view = tvNext, success = { _: BaseBean ->
            val intent = Intent(mContext, ResetMobileActivity::class.java)
            startActivity(intent)
            onBackPressed()
            ""
        })
    }

    override fun doBusiness() {
        // A code is requested as soon as the screen loads, so the user does not have to tap tvCode
        // first.
        doSend()
    }

    private fun doSend() {
        // A missing number is sent as an empty string.
        HttpEngine.send(mContext, account ?: "", "changemobile", tvCode, tvTip)
    }

    override fun bindLayout(): Int = R.layout.activity_mobile
}
