/*
 * Settings menu screen. initView wires every row: five rows open other screens, two rows open
 * WebActivity pages by key, and one row starts logout; initData and doBusiness are left empty.
 * Logout goes through a confirmation dialog, then a server logout request, and the local session
 * is torn down only inside that request's callback. Teardown closes the dialog, finishes the
 * context activity, overwrites the stored token, disconnects the shared socket and starts
 * StartActivity.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.prirevio.chat.R
import com.prirevio.chat.launch.StartActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.base.WebActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.Preference
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * 设置
 */
class SettingActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_setting
    }

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener {
            onBackPressed()
        }
        tvNotify.setOnClickListener {
            startActivity(Intent(mContext!!, MessageNotifyActivity::class.java))
        }
        tvPassword.setOnClickListener {
            startActivity(Intent(mContext, PasswordManagerActivity::class.java))
        }
        tvSafe.setOnClickListener {
            startActivity(Intent(mContext, SafeActivity::class.java))
        }
        tvSystem.setOnClickListener {
            startActivity(Intent(mContext, SystemActivity::class.java))
        }
        tvAccount.setOnClickListener {
            startActivity(Intent(mContext, AccountActivity::class.java))
        }
        tvLogout.setOnClickListener {
            doLogout()
        }

        tvAgree.setOnClickListener {
            WebActivity.goWeb(mContext!!, "agreement")
        }

        tvPrivacy.setOnClickListener {
            WebActivity.goWeb(mContext!!, "privacy")
        }
    }

    override fun doBusiness() {
    }

    private fun doLogout() {
        //退出
        CustomDialog.showLogoutTip(mContext!!) { dialog, view ->
            when (view.id) {
                // Only the positive button is handled here; a click on any other view in the
                // dialog does nothing in this handler.
                R.id.tv_dialog_pos -> {
                    HttpRetro.req(
                        HttpRetro.api.logout()
                    ) {
                        // These steps sit in the block given to HttpRetro.req, so the local
                        // teardown follows the server response rather than the button tap.
                        dialog.dismiss()
                        mContext!!.finish()
                        Preference.putToken("")
                        // The safe call skips the disconnect when MyApplication.socket is null.
                        MyApplication.socket?.disconnect()
                        startActivity(Intent(mContext, StartActivity::class.java))
                    }
                }
            }
        }
    }
}
