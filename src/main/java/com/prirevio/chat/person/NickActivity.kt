/*
 * Edits the user's nickname, starting from agentStr, and sends the trimmed text through
 * HttpEngine.update under the field name nickname; the screen closes when the update callback
 * runs.
 */
package com.prirevio.chat.person

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpEngine
import kotlinx.android.synthetic.main.activity_nick.*

class NickActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_nick
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener { onBackPressed() }
        etNick.setText(agentStr)
        etNick.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The button is enabled only while the text has non-whitespace content; for "  ab
                // " the trim gives "ab" and enables it, while "   " disables it.
                tvNext.isEnabled = s?.trim().toString().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }
        })
    }

    override fun doBusiness() {
        tvNext.setOnClickListener {
            // Leading and trailing whitespace is stripped before sending.
            val nick = etNick.text?.trim().toString()
            HttpEngine.update(mContext, "nickname", nick) {
                finish()
            }
        }
    }

    override fun initData(bundle: Bundle?) {

    }

}
