package com.prirevio.chat.history

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro

/**
 * Opened from the PC-online bar of HistoryFragment: shows the PC session and logs it out.
 */
class PCInfoActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_pc_info

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        MyApplication.self?.let {
            findViewById<TextView>(R.id.tvState).text = if (it.is_pc_online == 1) "电脑端已登录" else "电脑端未登录"
            findViewById<TextView>(R.id.tvTip).text = if (it.is_pc_online_show == 1) "手机通知已打开" else "手机通知已关闭"
        }
        // After the logout the bar of HistoryFragment hides, as it reads is_pc_online from self.
        findViewById<View>(R.id.tvNext).setOnClickListener {
            HttpRetro.req(HttpRetro.api.logoutPc()) {
                MyApplication.self?.is_pc_online = 0
                finish()
            }
        }
    }

    override fun doBusiness() {
    }
}
