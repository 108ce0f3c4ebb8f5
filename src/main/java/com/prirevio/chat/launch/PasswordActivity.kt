/*
 * Lets the user set a new password by typing it twice and submitting both values through
 * HttpRetro. Edits in the confirm field hide the error tip and toggle the submit button. A failed
 * request shows its message in that tip, and a successful one closes this screen and opens
 * MainActivity.
 */
package com.prirevio.chat.launch

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import kotlinx.android.synthetic.main.activity_password.*

class PasswordActivity : BaseActivity() {
    override fun bindLayout(): Int = R.layout.activity_password
    override fun initData(bundle: Bundle?) {}
    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setTranslucent()
        ivBack.setOnClickListener { onBackPressed() }
        etPasswordAgain.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Hiding the tip on every edit clears an earlier server error as soon as the user
                // retypes.
                tvTip.visibility = View.GONE
                // Both passwords need more than 5 characters before submitting
                btnPhone.isEnabled = s.toString().trim().length > 5 && etPassword.text.toString().trim().length > 5
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        btnPhone.setOnClickListener { changePassword() }
    }
    override fun doBusiness() {}

    private fun changePassword() {
        var new = etPassword.text.toString().trim()
        var again = etPasswordAgain.text.toString().trim()
        // Both fields are trimmed before sending, so " abc123 " goes out as "abc123". btnPhone is
        // passed as the request's view argument.
        HttpRetro.req(HttpRetro.api.password(new, again), view = btnPhone, error = {
            tvTip.visibility = View.VISIBLE
            tvTip.text = it
        }, success = {
            finish()
            startActivity(Intent(mContext, MainActivity::class.java))
            ""
        })
    }
}
