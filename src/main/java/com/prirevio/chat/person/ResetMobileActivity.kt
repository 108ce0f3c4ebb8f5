/*
 * Lets the user change the account's mobile number in two steps: doSend asks HttpEngine to send a
 * code to the typed number, and next submits the code and number through HttpRetro. The area
 * prefix lives in tvArea's tag. It starts as the value set in initView and is replaced when
 * AreaActivity returns a result to onActivityResult, which writes both the label and the tag. The
 * code field's watcher decides whether tvNext is enabled. The request's trailing block saves the
 * new number in the local "mobile" parameter and closes the screen.
 */
package com.prirevio.chat.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.prirevio.chat.R
import com.prirevio.chat.launch.AreaActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL

class ResetMobileActivity:BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_mobile_reset
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        findViewById<TextView>(R.id.tvCode).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                doSend()
            }

        })
        findViewById<TextView>(R.id.tvNext).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                next()
            }

        })
        findViewById<EditText>(R.id.etCode).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Enables the next button only when the trimmed code has at least four characters,
                // so "123" leaves it disabled and "1234" enables it; any edit also hides tvTip.
                findViewById<TextView>(R.id.tvNext).isEnabled = s?.trim().toString().length > 3
                findViewById<TextView>(R.id.tvTip).visibility = View.GONE
            }
        })
        // doSend reads this tag and casts it to String, so it must be set before the code button
        // can be used; onActivityResult overwrites it.
        findViewById<TextView>(R.id.tvArea).tag = "86"
        findViewById<LinearLayout>(R.id.llArea).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // This request code must match the one checked in onActivityResult, or the picked
                // area is ignored.
                startActivityForResult(Intent(getMContext(),AreaActivity::class.java),8989)
            }

        })
    }

    /**
     * Checks both fields before calling the server: an empty code, or a number shorter than six
     * characters, shows a toast and returns without a request.
     */
    private fun next() {
        findViewById<EditText>(R.id.etCode).text.trim().toString().also {
            if (it.isEmpty()){
                Toast.makeText(getMContext(),"验证码不能为空",Toast.LENGTH_SHORT).show()
                return
            }
            val ph = findViewById<EditText>(R.id.etAccount).text.trim().toString()
            if (ph.length<6){
                Toast.makeText(getMContext(),"请输入正确的手机号",Toast.LENGTH_SHORT).show()
                return
            }
            // tvNext is passed into the request call; the trailing block stores the number locally
            // under "mobile" and finishes the activity.
            HttpRetro.req(HttpRetro.api.mobileReset(it,ph),null,findViewById(R.id.tvNext),null){
                CommonSQL.getInstance(getMContext()!!).updateParam("mobile",ph)
                finish()
                ""
            }
        }
    }

    override fun doBusiness() {
        // tvMsg stays invisible until doSend has asked for a code.
        findViewById<TextView>(R.id.tvMsg).visibility = View.INVISIBLE
    }

    /**
     * Uses the same six-character minimum as next, then hands tvCode, tvTip and the area tag to
     * HttpEngine along with the fixed purpose string.
     */
    private fun doSend() {//confirmmobile
        val ph = findViewById<EditText>(R.id.etAccount).text.trim().toString()
        if (ph.length<6){
            Toast.makeText(getMContext(),"请输入正确的手机号",Toast.LENGTH_SHORT).show()
            return
        }
        HttpEngine.send(getMContext(),ph,"confirmmobile",
            findViewById(R.id.tvCode),findViewById(R.id.tvTip),
            findViewById<TextView>(R.id.tvArea).tag as String)
        findViewById<TextView>(R.id.tvMsg).visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the area picker is handled. The label shows the name then
        // "+prefix", so name "X" with prefix "1" gives "X +1"; the tag keeps the bare prefix for
        // doSend.
        if (requestCode == 8989 && resultCode == Activity.RESULT_OK && data != null) {
            val pre = data.getStringExtra("activity_intent_single_data")
            val area = data.getStringExtra("name")
            findViewById<TextView>(R.id.tvArea).text = "$area +$pre"
            findViewById<TextView>(R.id.tvArea).tag = pre
        }
    }
}
