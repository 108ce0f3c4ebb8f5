/*
 * Submits a forgotten-password reset with the new password, its confirmation, a code from the
 * launching intent and agentStr. Either outcome opens StateActivity for a result, with "success",
 * "busy" or "failure" as its single extra. When that screen returns RESULT_OK, this activity
 * passes RESULT_OK back to its own caller and finishes.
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
import kotlinx.android.synthetic.main.activity_password_forget_2.*
import com.prirevio.core.util.ActivityUtils

class ResetPasswordActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_password_forget_2

    override fun initData(bundle: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener {
            onBackPressed()
        }
        tvNext.setOnClickListener { resetPassword() }
        etPasswordAgain.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only the confirm field is watched: six or more trimmed characters in it enable
                // tvNext, whatever the first field holds.
                tvNext.isEnabled = (s?.trim()).toString().length > 5
                tvTip.visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun doBusiness() {
    }

    private fun resetPassword() {
        val password = etPassword.text.toString().trim()
        // The watcher never looks at the first field, so an empty new password can reach this
        // point and is stopped with a toast.
        if (password.isEmpty()) {
            Toast.makeText(mContext, "新密码不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        val passwordAgain = etPasswordAgain.text.toString().trim()
        if (passwordAgain.isEmpty()) {
            Toast.makeText(mContext, "确认密码不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // A missing "code" extra becomes an empty string, as does a null agentStr in the call
        // below.
        val code = intent.getStringExtra("code") ?: ""
        // On error the message appears in tvTip and StateActivity still opens. A message
        // containing "timeout" maps to "busy"; any other message maps to "failure".
        HttpRetro.req(HttpRetro.api.forget(agentStr ?: "", password, passwordAgain, code), view =tvNext , error = {
            tvTip.visibility = View.VISIBLE
            tvTip.text = it
            startActivityForResult(Intent(mContext, StateActivity::class.java).putExtra("activity_intent_single_data",if (it.contains("timeout")) "busy" else "failure"), ActivityUtils.REQUEST_FOR_PASSWORD_STATE)
        }, success = {
            startActivityForResult(Intent(mContext, StateActivity::class.java).putExtra("activity_intent_single_data", "success"), ActivityUtils.REQUEST_FOR_PASSWORD_STATE)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result leaves this screen open for another attempt.
        if (requestCode == ActivityUtils.REQUEST_FOR_PASSWORD_STATE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
