/*
 * Runs a recharge payment and shows its outcome. When started with an amount, a payment channel
 * and a use in its extras, handlerPayment asks the server through HttpRetro to create an order,
 * then hands the returned parameters to the Alipay SDK or to WeChat. Without those extras, the
 * intent goes to the WeChat API so that its response reaches onResp. Both paths end in loop, which
 * polls checkStatus with orderNum and lets handleResult draw the success or failure view. loop and
 * handleResult share currentTime, which is reset after each outcome.
 */
package com.prirevio.chat.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {


    private var api: IWXAPI? = null

    /**
     * Counts the failed status checks in the current poll; handleResult sets it back to 0.
     */
    private var currentTime = 0
    private var loadingDialog: AlertDialog? = null

    /**
     * Holds the order number from the server's create-order response; checkStatus polls it and
     * onBackPressed clears it.
     */
    private var orderNum = ""
    private var rechargeAmount: String? = ""
    private var callType: String? = ""
    private val totalCount = 5
    private val interval: Long = 1000


    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.btnPhone).setOnClickListener { onBackPressed() }
    }

    override fun doBusiness() {
        handlerPayment()
    }

    private fun handlerPayment() {
        rechargeAmount = intent.getStringExtra("activity_intent_single_data")
        val payment = intent.getStringExtra("payment")
        callType = intent.getStringExtra("use")
        // A missing extra is treated as a WeChat callback launch, so the intent goes to
        // handleIntent, which calls onResp.
        if (rechargeAmount.isNullOrEmpty() || payment.isNullOrEmpty() || callType.isNullOrEmpty()) {
            api = WXAPIFactory.createWXAPI(this, wxApiKey)
            api?.handleIntent(intent, this)
        } else {
            when (payment) {
                "ali" -> {
                    HttpRetro.req(HttpRetro.api.rechargeAli(1, rechargeAmount!!), error = {
                        handleResult(2, "创建订单失败")
                    }, success = {
                        orderNum = it.data.order_num
                        Thread {
                            // payV2 blocks until the Alipay flow ends, so it runs on a separate
                            // Thread and the view update comes back through runOnUiThread.
                            val aliPayStatus = PayTask(this).payV2(it.data.result[0], true)

                            aliPayStatus?.let {
                                Log.d("handlerPayment", Gson().toJson(it))
                                runOnUiThread {
                                    // Only resultStatus "6001" is shown as a cancel. Any other code
                                    // still polls the server, so the server status, not the Alipay
                                    // result, decides success.
                                    if (aliPayStatus["resultStatus"] == "6001") handleResult(2, "用户取消支付")
                                    else loop()
                                }
                            }
                        }.start()
                        ""
                    })
                }
                "wx" -> {
                    val launchIntentForPackage =
                        packageManager.getLaunchIntentForPackage("com.tencent.mm")
                    // Returns before any order is created when the WeChat app package has no
                    // launch intent.
                    if (launchIntentForPackage == null) {
                        handleResult(2, "未检测到微信APP ,请安装后重试")
                        return
                    }
                    HttpRetro.req(HttpRetro.api.rechargeWx(2, rechargeAmount!!), error = {
                        Log.d("handlerPayment", "wx,$rechargeAmount,$it")
                        handleResult(2, "创建订单失败")
                    }, success = {
                        Log.d("handlerPayment", "wx,$rechargeAmount")
                        Handler().postDelayed({
                            api = WXAPIFactory.createWXAPI(this, wxApiKey)
                            api?.handleIntent(launchIntentForPackage, this)
                            orderNum = it.data.order_num
                            // registerApp must run before sendReq so the request goes out under
                            // wxApiKey; every PayReq field comes from the first element of result,
                            // with timestamp turned into a string.
                            val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(mContext, null)
                            iwxapi.registerApp(wxApiKey)
                            val req = PayReq()
                            req.appId = it.data.result[0].appid
                            req.partnerId = it.data.result[0].partnerid
                            req.prepayId = it.data.result[0].prepayid
                            req.packageValue = it.data.result[0].packageValue
                            req.nonceStr = it.data.result[0].noncestr
                            req.timeStamp = it.data.result[0].timestamp.toString()
                            req.sign = it.data.result[0].sign
                            iwxapi.sendReq(req)
                        }, 200)
                        ""
                    })
                }
            }

        }
    }

    override fun onReq(p0: BaseReq?) {
    }

    /**
     * The response's error code is not read; any response starts polling, so the server status
     * decides the shown result.
     */
    override fun onResp(resp: BaseResp) {
        loop()
    }

    override fun onBackPressed() {
        // Only for callType "transfer" is RESULT_OK returned, carrying the original payment extra
        // back to the caller.
        if (callType == "transfer")
            setResult(Activity.RESULT_OK, Intent().let {
                it.putExtra("payment", intent.getStringExtra("payment"))
            })
        super.onBackPressed()
        orderNum = ""
    }

    // Polls the order status, retrying after each failed check until totalCount is exceeded
    private fun loop() {
        val loopTask = object : Runnable {
            override fun run() {
                // With totalCount 5 the check runs for currentTime 0 through 5, so up to six
                // requests go out, spaced by interval (1000 ms); when the sixth fails, currentTime
                // reaches 6 and the failure view is shown. A successful check ends the loop at
                // once.
                if (currentTime <= totalCount)
                    HttpRetro.req(HttpRetro.api.checkStatus(orderNum), error = {
                        currentTime++
                        Handler().postDelayed(this, interval)
                    }, success = { handleResult(1) })
                else
                    handleResult(2)
            }

        }
        Handler().post(loopTask)
    }

    /*
     * 处理结果*/
    private fun handleResult(index: Int, errMsg: String? = null) {
        // index 1 shows success and index 2 shows failure, each with errMsg or a default tip; any
        // other index only dismisses the dialog and resets currentTime.
        if (index == 1) {
            findViewById<ImageView>(R.id.ivMain).setImageResource(R.drawable.ic_succeed)
            findViewById<TextView>(R.id.tvTip).text = errMsg ?: "支付成功"
        } else if (index == 2) {
            findViewById<ImageView>(R.id.ivMain).setImageResource(R.drawable.ic_fails)
            findViewById<TextView>(R.id.tvTip).text = errMsg ?: "未查询到支付结果，请查看账单"
        }
        loadingDialog?.dismiss()
        currentTime = 0
    }

    /**
     * WeChat may return to this existing instance; setIntent keeps intent current for
     * onBackPressed, and handleIntent routes the response to onResp.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun bindLayout(): Int = R.layout.activity_wx_result

    companion object {
        const val wxApiKey = "YOUR_WX_APP_ID"

    }

    override fun onResume() {
        super.onResume()
        Handler().removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        loadingDialog?.dismiss()
        Handler().removeCallbacksAndMessages(null)
    }
}
