/*
 * Shows the details of one money transfer. initView fetches the config list to fill the
 * refund-timeout tip, and doBusiness queries the transfer by agentStr to fill the header and the
 * status and time rows. It shows the sending or the receiving side by comparing the transfer's
 * user_id with the current user's id. When the viewer did not create a type-1 transfer, the
 * receive and return actions appear. Each action calls the server, then handlerState saves the new
 * state locally, sends a Transfer chat message over the socket, and reloads the screen through
 * doBusiness once the message is written.
 */
package com.prirevio.chat.chat

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.BaseBean
import com.prirevio.core.bean.ConfigBean
import com.prirevio.core.bean.ListBean
import com.prirevio.core.bean.TransferBean
import com.prirevio.core.bean.TransferData
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageType
import com.prirevio.core.tcp.ChatSender
import com.prirevio.core.tcp.OnTcpWriteListener
import com.prirevio.core.util.ActivityUtils

import org.json.JSONObject

class TransferDetailActivity : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_transfer_detail
    }


    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        // Only config entries named "转账设置" change the tip, and their param is shown as the number
        // of hours. If several entries match, the last one wins.
        HttpRetro.req(HttpRetro.api.config(), null, null, null) { bean: ListBean<ConfigBean> ->
            bean.data?.forEach { data: ConfigBean ->
                if (data.name == "转账设置") {
                    findViewById<TextView>(R.id.tip).text = "若${data.param}小时内未收款，将退还给对方。"
                }
            }
        }
    }


    override fun doBusiness() {
        // This id picks the branch below: when the transfer's user_id equals it, the page shows
        // the sender's view with the receiver's avatar and alias.
        val uId = MyApplication.self?.user_id
        HttpRetro.req(HttpRetro.api.queryTransfer(agentStr ?: ""), null, null, null) { bean: TransferBean ->
            if (bean.data?.user_id == uId) {
                GlideLoader.loadRound(mContext as Activity, bean.data?.receiver_info?.avatar, findViewById<ImageView>(R.id.ivAvatar))
                findViewById<TextView>(R.id.tvContent).text = "转账-转给${bean.data?.receiver_info?.alias}"
                findViewById<TextView>(R.id.tvMoney).text = "-${bean.data?.money}"
                // hasExtra guards this check, so the default of 1 is never used. The sign flips to
                // "+" only when money_type is present and equals 1.
                if (intent.hasExtra("money_type") && intent.getIntExtra("money_type", 1) == 1) {
                    findViewById<TextView>(R.id.tvMoney).text = "+${bean.data?.money}"
                }
                findViewById<FrameLayout>(R.id.v6).visibility = View.VISIBLE
                findViewById<TextView>(R.id.t6).text = "支付方式"
                // mode indexes the four labels, and a null mode falls back to index 0. For
                // example, mode 2 shows "微信支付".
                findViewById<TextView>(R.id.c6).text = arrayOf("钱包余额", "支付宝支付", "微信支付", "银行卡支付")[bean.data?.mode ?: 0]

            } else {
                GlideLoader.loadRound(mContext as Activity, bean.data?.sender_info?.avatar, findViewById<ImageView>(R.id.ivAvatar))
                findViewById<TextView>(R.id.tvContent).text = "转账-来自${bean.data?.sender_info?.alias}"
                findViewById<TextView>(R.id.tvMoney).text = "+${bean.data?.money}"

                // Type 1 is the only state with receive and return actions. Every other type hides
                // them along with the tip.
                if (bean.data?.type == 1) {
                    findViewById<Button>(R.id.btnPhone).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvReturn).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tip).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btnPhone).setOnClickListener {
                        // This starts the loading indicator. It is stopped in handlerState's
                        // onWrite, or in onPause.
                        handler?.sendEmptyMessage(BaseActivity.START_LOADING)
                        // After the server replies, handlerState records state 2, which the when
                        // below labels as received.
                        HttpRetro.req(HttpRetro.api.receive(agentStr ?: ""), null, null, null) { it: BaseBean ->
                            handlerState(2, bean.data)
                        }
                    }

                    findViewById<TextView>(R.id.tvReturn).setOnClickListener {
                        handler?.sendEmptyMessage(BaseActivity.START_LOADING)
                        // After the server replies, handlerState records state 4, which the when
                        // below labels as returned.
                        HttpRetro.req(HttpRetro.api.refund(agentStr ?: ""), null, null, null) { it: BaseBean ->
                            handlerState(4, bean.data)
                        }
                    }
                } else {
                    findViewById<Button>(R.id.btnPhone).visibility = View.GONE
                    findViewById<TextView>(R.id.tvReturn).visibility = View.GONE
                    findViewById<TextView>(R.id.tip).visibility = View.GONE
                    // Resets the status colour for finished transfers. The orange colour is
                    // applied only in the type-1 case below.
                    findViewById<TextView>(R.id.c1).setTextColor(Color.parseColor("#2D2D2D"))
                }
            }

            // The time and order rows are filled for both sides. Row 4 keeps "-" unless type is 2
            // or 4.
            findViewById<TextView>(R.id.t2).text = "转账时间"
            findViewById<TextView>(R.id.c2).text = ActivityUtils.showFormatTime(bean.data?.create_at ?: 0)

            findViewById<TextView>(R.id.t3).text = "过期时间"
            findViewById<TextView>(R.id.c3).text = ActivityUtils.showFormatTime(bean.data?.over_at ?: 0)

            findViewById<TextView>(R.id.t4).text = "收款时间"
            findViewById<TextView>(R.id.c4).text = "-"

            findViewById<TextView>(R.id.t5).text = "转账单号"
            findViewById<TextView>(R.id.c5).text = bean.data?.order_num

            // Type 1 is pending (orange), 2 is received, 3 is expired, and 4 is returned, which
            // also relabels row 4 as the refund time. Any other value leaves the status text
            // unchanged.
            when (bean.data?.type) {
                1 -> {
                    findViewById<TextView>(R.id.c1).text = if (bean.data?.user_id == uId) "好友未收款" else "未收款"
                    findViewById<TextView>(R.id.c1).setTextColor(Color.parseColor("#ff9600"))
                }

                2 -> {
                    findViewById<TextView>(R.id.c1).text = if (bean.data?.user_id == uId) "好友已收款" else "已收款"
                    findViewById<TextView>(R.id.c4).text = ActivityUtils.showFormatTime(bean.data?.get_at ?: 0)
                }

                3 -> {
                    findViewById<TextView>(R.id.c1).text = "已过期"
                }

                4 -> {
                    findViewById<TextView>(R.id.c1).text = if (bean.data?.user_id == uId) "好友已退回" else "已退回"
                    findViewById<TextView>(R.id.t4).text = "退款时间"
                    findViewById<TextView>(R.id.c4).text = ActivityUtils.showFormatTime(bean.data?.get_at ?: 0)
                    CommonSQL.getInstance(mContext!!).updateOrder(bean.data?.order_num ?: "", bean.data?.type!!)
                }
            }

            // Stores the fetched type in the local order record keyed by order_num. A null type is
            // stored as 1.
            CommonSQL.getInstance(mContext!!).updateOrder(bean.data?.order_num ?: "", bean.data?.type ?: 1)
        }
    }

    private fun handlerState(state: Int, data: TransferData?) {
        CommonSQL.getInstance(mContext!!).updateOrder(agentStr ?: "", state)

        // The JSON payload carries the money, the new state, the order number and the tag
        // "transfer", and is addressed to data.user_id (0 if null). If createSendMessage returns
        // null, the run block is skipped, nothing is sent, and loading continues until onPause.
        CommonSQL.getInstance(mContext!!)
            .createSendMessage(
                MessageType.Transfer,
                JSONObject().put("content", data?.money).put("state", state).put("order", data?.order_num)
                    .put("tag", "transfer").toString(), data?.user_id ?: 0, 4
            )?.run {
                MyApplication.socket?.sendMessage(ChatSender(this), object : OnTcpWriteListener {
                    // Gives the write listener the id of the message created above, taken from the
                    // run receiver.
                    override val messageId: Long get() {
                        return this@run.messageId
                    }

                    override fun onWrite(messageId: Int) {
                        // runOnUiThread moves the work to the main thread, where doBusiness
                        // rebuilds the views from the updated transfer.
                        runOnUiThread {
                            handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
                            doBusiness()
                        }
                    }
                })
            }
    }

    override fun onPause() {
        super.onPause()
        // Stops any loading indicator still running when the user leaves the screen before a write
        // completes.
        handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
    }
}
