/*
 * Lets the user edit a contact's alias. The current alias comes in as an intent extra and is shown
 * in the input. The save button sends the trimmed text to HttpEngine.updateFriend under the field
 * name "alias", and the request's callback closes the screen.
 */
package com.prirevio.chat.contact

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpEngine

class AliasChangeActivity : BaseActivity() {
    private lateinit var alias: String

    override fun bindLayout(): Int {
        return R.layout.activity_alias
    }

    override fun initData(intent: Bundle?) {
        // A missing bundle or a missing extra leaves the field empty.
        alias = intent?.getString("alias") ?: ""
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        // The text is set before the watcher is attached, so filling in the old alias does not
        // enable the save button.
        findViewById<TextInputEditText>(R.id.etNick).setText(alias)
        findViewById<TextInputEditText>(R.id.etNick).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Any edit enables saving, even one that restores the original text, and nothing
                // disables it again.
                findViewById<TextView>(R.id.tvNext).isEnabled = true
            }
        })
    }

    override fun doBusiness() {
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            val value = findViewById<TextInputEditText>(R.id.etNick).text?.trim().toString()
            // The id comes from agentStr and falls back to 0 when it is null.
            HttpEngine.updateFriend(mContext!!, agentStr?.toInt() ?: 0, "alias",value, findViewById<TextView>(R.id.tvNext)) {
                finish()
            }
        }
    }
}
