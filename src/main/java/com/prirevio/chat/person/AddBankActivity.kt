/*
 * Collects a name, ID number, bank card and phone number and submits them with addBank, then opens
 * StateActivity to show success or failure. If MyApplication.self already has a real name or ID
 * number, that field is masked and locked, and the stored value is sent instead of the field text.
 * A watcher shared by the phone and card fields enables Next only when both lengths are valid.
 * When StateActivity returns RESULT_OK, this screen closes.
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
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.chat.launch.StateActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils

class AddBankActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_add_bank
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        // One watcher serves both fields, so an edit to either field checks both lengths again.
        val nextWatcher = object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs on each phone or card edit. Next is enabled only for exactly 11 phone characters
                // and more than 15 card characters after trimming, e.g. an 11-digit phone with a
                // 16-digit card.
                findViewById<TextView>(R.id.tvNext).isEnabled = findViewById<EditText>(R.id.etPhone).text.toString().trim().length == 11 && findViewById<EditText>(R.id.etBank).text.toString().trim().length > 15
            }
        }
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(nextWatcher)
        findViewById<EditText>(R.id.etBank).addTextChangedListener(nextWatcher)
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun doBusiness() {
        // These hold the unmasked stored values; while they stay null, the typed field text is
        // sent.
        var name :String? = null
        var id:String? = null
        MyApplication.self?.let {
            if (!it.realname.isNullOrEmpty()){
                name = it.realname
                // Shows only the first and last characters, so "ABC" appears as "A*C". The field
                // is disabled because the masked text is never submitted.
                findViewById<EditText>(R.id.etName).setText("${it.realname.first()}*${it.realname.last()}")
                findViewById<EditText>(R.id.etName).isEnabled = false
            }
            if (!it.id_no.isNullOrEmpty()){
                id = it.id_no
                // Shows the first character, sixteen asterisks, then the last character.
                findViewById<EditText>(R.id.etIdNo).setText("${it.id_no.first()}****************${it.id_no.last()}")
                findViewById<EditText>(R.id.etIdNo).isEnabled = false
            }
        }

        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            handler?.sendEmptyMessage(BaseActivity.START_LOADING)
            // Both outcomes stop the loading indicator and open StateActivity with the same
            // request code, passing "failure" or "success" as its extra.
            HttpRetro.req(
                HttpRetro.api.addBank(
                    name?:findViewById<EditText>(R.id.etName).text.toString(),
                    id?:findViewById<EditText>(R.id.etIdNo).text.toString(),
                    findViewById<EditText>(R.id.etBank).text.toString(),
                    findViewById<EditText>(R.id.etPhone).text.toString()
                ),null, findViewById(R.id.tvNext),
                error = {
                    handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
                    startActivityForResult(
                            Intent(mContext, StateActivity::class.java)
                                    .putExtra("activity_intent_single_data", "failure"),
                            ActivityUtils.REQUEST_FOR_PASSWORD_STATE
                    )
                },success = {
                    handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
                    startActivityForResult(
                            Intent(mContext, StateActivity::class.java)
                                    .putExtra("activity_intent_single_data", "success"),
                            ActivityUtils.REQUEST_FOR_PASSWORD_STATE
                    )
                    ""
                }
            )
        }
    }

    /**
     * Hides the loading indicator whenever this screen is paused, for example when StateActivity
     * covers it.
     */
    override fun onPause() {
        super.onPause()
        handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK closes the screen; any other result leaves the form open so the user can
        // try again.
        if (requestCode == ActivityUtils.REQUEST_FOR_PASSWORD_STATE && resultCode == Activity.RESULT_OK){
            onBackPressed()
        }
    }
}
