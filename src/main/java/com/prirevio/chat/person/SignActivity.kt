/*
 * Signature editor. The field is prefilled from the "activity_intent_single_data" intent extra,
 * any edit enables tvNext, and tapping it sends the trimmed text under the "sign" field through
 * HttpEngine.update. The screen closes in the update callback.
 */
package com.prirevio.chat.person

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpEngine
import kotlinx.android.synthetic.main.activity_sign.*

/**
 * 签名
 */
class SignActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_sign
    }

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener {
            onBackPressed()
        }
        etSign.setText(intent.getStringExtra("activity_intent_single_data"))
        etSign.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // The button is enabled after any change, even one that restores the original
                // text. It is never disabled again here.
                tvNext.isEnabled = true
            }

        })
    }

    override fun doBusiness() {
        tvNext.setOnClickListener {
            // Leading and trailing whitespace is stripped, so "  hi " is sent as "hi".
            val sign = etSign.text?.trim().toString()
            HttpEngine.update(
                mContext,
                "sign",
                sign
            ) {
                finish()
            }
        }
    }
}
