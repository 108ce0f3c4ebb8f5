/*
 * Shows the details of one payment record: doBusiness requests it through queryPay with agentStr
 * and fills a fixed grid of title and content rows from the reply. A type of 0 renders a recharge,
 * with the icon and payment method chosen by mode. Any other type renders a withdrawal, which also
 * reveals three extra rows for order number, fee and net amount. initView only sets the status bar
 * and wires the back arrow, and initData does nothing.
 */
package com.prirevio.chat.chat

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils

class OrderDetailActivity : BaseActivity() {
    override fun bindLayout(): Int = R.layout.activity_order_detail

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
    }

    override fun initData(bundle: Bundle?) {

    }

    /**
     * A null agentStr is sent as an empty string. Every view update happens inside the request's
     * callback, using the returned data object.
     */
    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.queryPay(agentStr ?: "")) {
            // type 0 is a recharge, anything else a withdrawal
            if (it.data.type == 0) {
                // Modes 1 and 2 use fixed icons and method labels. Any other mode is treated as a
                // bank card, with the icon loaded from bank_code.
                when (it.data.mode) {
                    1 -> {
                        findViewById<ImageView>(R.id.ivAvatar).setImageResource(R.drawable.ic_alipay)
                        findViewById<TextView>(R.id.tvContent).text = "充值-支付宝"
                        findViewById<TextView>(R.id.c3).text = "支付宝支付"
                    }
                    2 -> {
                        findViewById<ImageView>(R.id.ivAvatar).setImageResource(R.drawable.ic_weixin)
                        findViewById<TextView>(R.id.tvContent).text = "充值-微信"
                        findViewById<TextView>(R.id.c3).text = "微信支付"
                    }
                    else -> {
                        // Only the last four characters of the card are shown, so a card of
                        // "6222001234" becomes "(1234)" after the bank name.
                        findViewById<TextView>(R.id.tvContent).text = "充值-${it.data.bank_name}(${it.data.bank_card.substring(it.data.bank_card.length - 4)})"
                        GlideLoader.loadBankImg(findViewById<ImageView>(R.id.ivAvatar), it.data.bank_code)
                        findViewById<TextView>(R.id.c3).text = it.data.bank_name
                    }
                }
                findViewById<TextView>(R.id.tvMoney).text = "+${it.data.amount}"
                // status indexes the array directly: 0 gives the failure label and 1 gives the
                // success label.
                findViewById<TextView>(R.id.c1).text = arrayOf("充值失败", "充值成功")[it.data.status]
                findViewById<TextView>(R.id.t2).text = "充值时间"
                findViewById<TextView>(R.id.c2).text = ActivityUtils.showFormatTime(it.data.create_at)
                findViewById<TextView>(R.id.t3).text = "支付方式"
                findViewById<TextView>(R.id.t4).text = "交易单号"
                findViewById<TextView>(R.id.c4).text = it.data.order_num
            } else {
                findViewById<ImageView>(R.id.ivAvatar).setImageResource(R.drawable.ic_alipay)
                findViewById<TextView>(R.id.tvContent).text = "提现-支付宝"
                // The amount shown as debited is the fee plus the amount, so a gratuity of 2 and
                // an amount of 98 display "-100".
                findViewById<TextView>(R.id.tvMoney).text = "-${it.data.gratuity + it.data.amount}"
                // Here status 0 means the request is pending, 1 means success, and 2 means it
                // failed and was returned.
                findViewById<TextView>(R.id.c1).text = arrayOf("提现申请中", "提现成功", "提现失败退回")[it.data.status]
                findViewById<TextView>(R.id.t2).text = "发起时间"
                findViewById<TextView>(R.id.c2).text = ActivityUtils.showFormatTime(it.data.create_at)
                findViewById<TextView>(R.id.t3).text = "到账时间"
                findViewById<TextView>(R.id.c3).text = ActivityUtils.showFormatTime(it.data.create_at)
                findViewById<TextView>(R.id.t4).text = "支付方式"
                findViewById<TextView>(R.id.c4).text = "钱包余额"


                // These rows are made visible only on the withdrawal path, and the recharge path
                // never touches v5 to v7.
                findViewById<FrameLayout>(R.id.v5).visibility = View.VISIBLE
                findViewById<TextView>(R.id.t5).text = "交易单号"
                findViewById<TextView>(R.id.c5).text = it.data.order_num

                findViewById<FrameLayout>(R.id.v6).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.v7).visibility = View.VISIBLE
                findViewById<TextView>(R.id.t6).text = "手续费"
                findViewById<TextView>(R.id.c6).text = "${it.data.gratuity}"
                findViewById<TextView>(R.id.t7).text = "到账金额"
                findViewById<TextView>(R.id.c7).text = "${it.data.amount}"
            }
        }
    }
}
