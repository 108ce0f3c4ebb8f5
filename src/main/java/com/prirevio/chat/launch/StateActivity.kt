/*
 * Shows an operation result page whose icon and default texts are chosen by agentStr ("success",
 * "failure" or "busy"). The optional "title" and "tip" extras replace the default texts when they
 * are non-empty. The caller learns the outcome through the result code set when the page is left
 * by back.
 */
package com.prirevio.chat.launch

import android.os.Bundle
import android.view.View

import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity

import kotlinx.android.synthetic.main.activity_state.*

/**
 * 结果类
 */
class StateActivity : BaseActivity() {

    // Result code sent back on leaving; it stays 0 (RESULT_CANCELED) unless the success branch
    // sets it to -1 (RESULT_OK).
    private var state: Int = 0

    override fun bindLayout(): Int = R.layout.activity_state

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        // The arrow goes through onBackPressed so it returns the same result code as the system
        // back key.
        ivBack.setOnClickListener { onBackPressed() }
        val title = intent.getStringExtra("title")
        val tip = intent.getStringExtra("tip")
        // Any other agentStr value matches no branch and leaves the layout's default image and
        // texts.
        when (agentStr) {
            "success" -> {
                ivMain.setImageResource(R.drawable.ic_succeed)
                tvTitle.text = if (title.isNullOrEmpty()) "操作结果" else title
                tvTip.text = if (tip.isNullOrEmpty()) "操作成功" else tip
                state = -1
            }
            "failure" -> {
                ivMain.setImageResource(R.drawable.ic_fails)
                tvTitle.text = if (title.isNullOrEmpty()) "操作结果" else title
                tvTip.text = if (tip.isNullOrEmpty()) "操作失败，请重试" else tip
            }
            "busy" -> {
                ivMain.setImageResource(R.drawable.ic_busy)
                tvTitle.text = if (title.isNullOrEmpty()) "操作结果" else title
                tvTip.text = if (tip.isNullOrEmpty()) "操作繁忙，请稍后重试" else tip
            }
        }
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun doBusiness() {
    }

    override fun onBackPressed() {
        // Set before super, which finishes the activity, so the code reaches the caller.
        setResult(state)
        super.onBackPressed()
    }
}
