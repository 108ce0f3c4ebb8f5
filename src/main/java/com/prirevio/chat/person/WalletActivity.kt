/*
 * Shows the wallet screen with links to the bill list, recharge, withdrawal and bank-card screens,
 * an order-count badge and the cached user's balance. The badge is fetched from the server once
 * per doBusiness call. The balance is re-read from MyApplication.self on every onResume, so it
 * picks up changes made on the screens this one opens.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro

class WalletActivity : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_wallect
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<LinearLayout>(R.id.rlBill).setOnClickListener { startActivity(Intent(mContext, BillListActivity::class.java)) }
        findViewById<LinearLayout>(R.id.rlRecharge).setOnClickListener { startActivity(Intent(mContext, RechargeActivity::class.java)) }
        findViewById<LinearLayout>(R.id.rlWithdrawal).setOnClickListener { startActivity(Intent(mContext, WithdrawalActivity::class.java)) }
        findViewById<RelativeLayout>(R.id.rlBank).setOnClickListener { startActivity(Intent(mContext, BankListActivity::class.java)) }
    }

    override fun doBusiness() {
        // The badge shows only for a non-null, non-zero count. For example, count 3 shows "3",
        // while count 0 or missing data hides the badge.
        HttpRetro.req(HttpRetro.api.countOrder(), success = {
            // 有订单数时显示红点角标
            val count = it.data?.count
            if (count != null && count != 0) {
                findViewById<TextView>(R.id.red).visibility = View.VISIBLE
                findViewById<TextView>(R.id.red).text = count.toString()
            } else {
                findViewById<TextView>(R.id.red).visibility = View.GONE
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // With no cached user the balance text is left as it was. "%.2f" uses the default locale
        // and renders a balance of 12.5 as "12.50".
        MyApplication.self?.let {
            findViewById<TextView>(R.id.tvBalance).text = String.format("%.2f", it.balance)
        }
    }
}
