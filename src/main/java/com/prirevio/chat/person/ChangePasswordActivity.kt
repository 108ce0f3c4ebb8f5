/*
 * Changes the login password. The account field shows the current user's mobile and is read-only,
 * and the code link opens ForgetPasswordActivity with that mobile. The submit button enables only
 * once the confirmation field holds enough text. Submitting sends the old, new and repeated
 * passwords to api.change. Both outcomes open StateActivity for a result, marked "failure" or
 * "success", and an OK result from it closes this screen.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.chat.launch.ForgetPasswordActivity
import com.prirevio.chat.launch.StateActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils

class ChangePasswordActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_password_change

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        // Read-only; it is filled, and the code link gets its listener, only when
        // MyApplication.self is non-null, otherwise both stay blank and inert.
        findViewById<EditText>(R.id.etAccount).isEnabled = false
        MyApplication.self?.also { self ->
            findViewById<EditText>(R.id.etAccount).setText(self.mobile)
            findViewById<TextView>(R.id.tvCode).setOnClickListener {
                startActivity(
                    Intent(mContext, ForgetPasswordActivity::class.java).putExtra(
                        "activity_intent_single_data",
                        self.mobile
                    )
                )
            }
        }
        findViewById<EditText>(R.id.etAgain).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Only the confirmation field is checked: "12345" has length 5 and keeps the
                // button disabled, "123456" enables it, and surrounding spaces are trimmed first.
                // Any edit also hides an earlier error tip.
                findViewById<TextView>(R.id.tvNext).isEnabled = editable.toString().trim().length > 5
                findViewById<TextView>(R.id.tvTip).visibility = View.GONE
            }
        })
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // The new and repeated passwords are not compared here; all three trimmed values go to
            // the server to judge.
            val old = findViewById<EditText>(R.id.etOld).text.trim().toString()
            val new = findViewById<EditText>(R.id.etNew).text.trim().toString()
            val again = findViewById<EditText>(R.id.etAgain).text.trim().toString()
            // On error the message appears in tvTip and StateActivity still opens with "failure".
            // Both branches use the same request code, so onActivityResult handles either outcome.
            HttpRetro.req(HttpRetro.api.change(old, new, again), view = findViewById<TextView>(R.id.tvNext), error = {
                findViewById<TextView>(R.id.tvTip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTip).text = it
                startActivityForResult(
                    Intent(
                        mContext,
                        StateActivity::class.java
                    ).putExtra("activity_intent_single_data", "failure"), ActivityUtils.REQUEST_FOR_PASSWORD_STATE
                )
            }, success = {
                startActivityForResult(
                    Intent(
                        mContext,
                        StateActivity::class.java
                    ).putExtra("activity_intent_single_data", "success"), ActivityUtils.REQUEST_FOR_PASSWORD_STATE
                )
            })
        }
    }

    /**
     * Nothing loads at start; the only request runs from the submit click.
     */
    override fun doBusiness() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for this request code leaves the screen; any other result keeps the form
        // open for another try.
        if (requestCode == ActivityUtils.REQUEST_FOR_PASSWORD_STATE && resultCode == RESULT_OK) {
            onBackPressed()
        }
    }
}
