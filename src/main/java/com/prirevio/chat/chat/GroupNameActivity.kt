/*
 * Edits either a group chat's name or the user's alias in it, chosen by whether a non-empty "name"
 * extra arrived. initData reads the extras. initView sets the title, prefills the field and
 * enables the confirm button only for non-blank text. doBusiness sends the update to the server
 * and, in the response callback, writes the same field to the local database under agentStr as the
 * group id. After an alias edit the screen goes back; after a rename it opens GroupChatActivity
 * and finishes.
 */
package com.prirevio.chat.chat

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL

class GroupNameActivity:BaseActivity(){

    var name = ""
    var alias = ""
    override fun bindLayout(): Int {
        return R.layout.activity_group_name
    }

    /**
     * Both keys are optional. A missing key or null value leaves the field as "", and an empty
     * name puts the screen in alias mode.
     */
    override fun initData(bundle: Bundle?) {
        if (bundle!=null&& bundle.containsKey("name"))
        {
            name = bundle.getString("name")?:""
        }

        if (bundle!=null&& bundle.containsKey("alias"))
        {
            alias = bundle.getString("alias")?:""
        }


    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<TextView>(R.id.tvTitle).text = if (name==""){
            "修改昵称"
        }else{
            "修改群聊名称"
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }


        // The box starts with whichever value is being edited.
        findViewById<TextInputEditText>(R.id.etNick).setText(if (name == "") alias else name)
        findViewById<TextInputEditText>(R.id.etNick).requestFocus()
        // Keeps the keyboard up so typing can start in the focused box at once.
        window.setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        findViewById<TextInputEditText>(R.id.etNick).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    // Text is trimmed first, so "  " gives length 0 and leaves the button
                    // disabled.
                    findViewById<TextView>(R.id.tvNext).isEnabled = editable?.trim().toString().length > 0
                }
            }
        )
    }

    override fun doBusiness() {
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // An empty group name means the user's own alias is being edited
            if (name=="")
                // Only the edited field takes the new text. The other keeps its value from the
                // extras, and the request sends both.
                alias=findViewById<TextInputEditText>(R.id.etNick).text?.trim().toString()
            else
                name=findViewById<TextInputEditText>(R.id.etNick).text?.trim().toString()

            HttpRetro.req(
                HttpRetro.api.updateGroup(agentStr ?: "",
                    name,
                    alias,
                    "",
                    ""
                ),
                view = findViewById<TextView>(R.id.tvNext)
            ) {
                // This uses the same empty-name test as above, so the local column matches the
                // field that was edited.
                if (name==""){
                    // A null agentStr updates row 0, and a non-numeric one throws
                    // NumberFormatException.
                    CommonSQL.getInstance(mContext!!).updateGroup((agentStr?.toInt()?:0),
                        "alias",
                        alias)
                    onBackPressed()
                }else{

                    CommonSQL.getInstance(mContext!!).updateGroup((agentStr?.toInt()?:0),
                        "group_name",
                        name)
                    startActivity(Intent(mContext,GroupChatActivity::class.java).apply {
                        // The response data is passed on as an array, or as null when it has none.
                        putExtra("tips",it.data?.toTypedArray())
                        putExtra("activity_intent_single_data", agentStr)
                    })
                    finish()
                }
                ""
            }

        }
    }

}
