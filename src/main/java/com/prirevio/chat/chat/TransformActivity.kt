/*
 * Runs a money transfer to one friend. The friend is loaded from the local database by agentStr
 * and the current user comes from MyApplication. An amount typed into etMoney is checked, then a
 * confirm sheet, a payment-method sheet and a password sheet open in turn as BottomDialogs. The
 * coin method and any unlisted bank_code go through showPay, which checks the password on the
 * server and then calls transfer with "0". The wx and ali methods go through WXPayEntryActivity
 * and complete in onActivityResult with "2" or "1". All three sheets are kept in fields so that
 * onPause can dismiss them, and a successful transfer returns RESULT_OK with the order number.
 */
package com.prirevio.chat.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.prirevio.chat.R
import com.prirevio.chat.person.AddBankActivity
import com.prirevio.chat.person.ForgetPayActivity
import com.prirevio.chat.person.RechargeActivity
import com.prirevio.chat.wxapi.PassWordLayout
import com.prirevio.chat.wxapi.WXPayEntryActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.BankBean
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.FriendModel
import com.prirevio.core.sql.UserModel
import com.prirevio.core.util.BottomDialog
import com.prirevio.core.util.CustomDialog
import kotlinx.android.synthetic.main.activity_transform.*
import com.prirevio.core.util.ActivityUtils

/**
 * 转账
 */
class TransformActivity : BaseActivity() {

    /**
     * The friend receiving the money, or null if no row matched; every use reads it through ?., so
     * a missing friend shows up as the text "null".
     */
    private var target: FriendModel? = null

    override fun bindLayout(): Int = R.layout.activity_transform

    override fun initData(mSavedInstanceState: Bundle?) {
        // A null agentStr falls back to id 0, while a non-numeric agentStr makes toInt throw
        // NumberFormatException.
        target = CommonSQL.getInstance(mContext!!).loadFriend(agentStr?.toInt() ?: 0)
        `self` = MyApplication.self
    }

    /**
     * The signed-in user, read for first_password and balance; showConfirm, judgeShowWay and
     * showWay dereference it with !!, so they throw if it is still null.
     */
    internal var self: UserModel? = null

    override fun initView(mSavedInstanceState: Bundle?, mView: View?) {
        //bar
        setStatusBarColor()

        ivBack.setOnClickListener { onBackPressed() }

        GlideLoader.loadRound(mContext as Activity?, target?.avatar, ivAvatar)
        tvNick.text = target?.newName
        // A null target puts the literal text "ID: null" here, because a string template prints a
        // null value as "null".
        tvId.text = "ID: ${target?.display_id}"

        etMoney.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Every change, including the ones this watcher makes itself through setText or
                // delete, triggers a 20 ms pulse.
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                if (vibrator != null) {
                    // VibrationEffect exists from API 26 on; 32 is the amplitude on its 1–255
                    // scale, and older devices use the plain duration call.
                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrator!!.vibrate(
                            VibrationEffect.createOneShot(20, 32)
                        )
                    } else {
                        vibrator!!.vibrate(20)
                    }
                }
                p0?.let {
                    val str = p0.trim().toString()
                    // The button is enabled whenever the trimmed text is non-empty, even before
                    // the format checks below run.
                    btnRecharge.isEnabled = str.isNotEmpty()
                    if (str.indexOf(".") == -1) {                         //是否包含.点
                        // Without a dot, at most 6 digits are allowed: typing a 7th digit into
                        // "123456" deletes the character just before the cursor. That delete fires
                        // this watcher again, and the shorter text then passes.
                        if (str.length > 6) {
                            p0.delete(etMoney.getSelectionStart() - 1, etMoney.getSelectionStart())
                        }
                    } else {
                        // Text that starts with a dot is replaced by exactly "0." with the cursor
                        // after it, so ".5" becomes "0.".
                        if (str.indexOf(".") == 0) {
                            etMoney.setText("0.")
                            etMoney.setSelection(2)
                        } else {
                            // first and last are the lowest and highest dot positions; they differ
                            // only when the text holds two or more dots.
                            val first = str.indexOf(".")
                            var last = -1
                            for (i in str.length - 1 downTo 0) {
                                if (str[i] == '.') {
                                    last = i
                                    break
                                }
                            }
                            // A second dot or a third decimal is removed. For "12.345", last is 2
                            // and the length 6 is more than 5, so one character before the cursor
                            // is deleted, giving "12.34".
                            if (first != last || str.length > last + 3) {
                                p0.delete(etMoney.getSelectionStart() - 1, etMoney.getSelectionStart())
                            }
                        }
                    }

                }

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        // Focus, select-all and an always-visible keyboard let the user type over the current
        // amount at once.
        etMoney.requestFocus()
        etMoney.selectAll()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        btnRecharge.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // If first_password is 0, CustomDialog.showNoPayword is shown with finish as its
                // callback, and no amount check runs.
                `self`?.let {
                    if (it.first_password == 0) {
                        CustomDialog.showNoPayword(mContext!! as Context) { finish() }
                        return
                    }
                }
                val moneyStr = etMoney.text.toString()
                try {
                    if (moneyStr.isNotEmpty() && moneyStr.toDouble() >= 0.01) {
                        showConfirm()
                    } else {
                        Toast.makeText(mContext, "请输入正确金额", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(mContext, "请输入正确金额", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private var dialog: BottomDialog? = null
    internal fun showConfirm() {
        val moneyStr = etMoney.text.toString()
        val money = moneyStr.toDouble()

        // For example, with a balance of 50 and an amount of 80, balanceOk is false.
        val balanceOk = money <= `self`!!.balance//余额是否足够

        // Stored in the field so that onPause can dismiss it.
        dialog = BottomDialog(mContext!!).show(R.layout.dialog_bottom_transform1)
        dialog?.let {
            // rlWay opens the method sheet; the method picked there is written back into this same
            // confirm dialog d.
            it.click(R.id.ivClose, R.id.rlWay) { d, id ->
                when (id) {
                    R.id.ivClose -> d.dismiss()
                    R.id.rlWay -> {
                        showWay(balanceOk) {
                            judgeShowWay(d, it)
                        }
                    }
                }
            }
        }
        dialog?.let {
            val tvTo = it.findTxt(R.id.tvTo)
            tvTo?.let {
                it.text = "转账给 ${this.target?.newName}"
            }
        }
        dialog?.let {
            val tvMoney = it.findTxt(R.id.tvMoney)
            tvMoney?.let {
                it.text = "¥${etMoney.text}"
            }
        }

        // The preselected method is coinBean when the balance covers the amount, and aliBean
        // otherwise.
        if (balanceOk) {
            judgeShowWay(dialog, RechargeActivity.coinBean)
        } else {
            judgeShowWay(dialog, RechargeActivity.aliBean)
        }
    }

    var dialogPay: BottomDialog? = null
    var dialogWay: BottomDialog? = null

    /**
     * Leaving for WXPayEntryActivity, ForgetPayActivity or AddBankActivity closes every open
     * sheet. The result path in onActivityResult does not need the sheets again.
     */
    override fun onPause() {
        super.onPause()
        dialog?.dismiss()
        dialog = null

        dialogPay?.dismiss()
        dialogPay = null

        dialogWay?.dismiss()
        dialogWay = null

    }

    /**
     * A null bean dismisses the given dialog; this is how closing the method sheet or choosing to
     * add a card ends the confirm step. Otherwise the method row is filled in and tvUse gets a new
     * listener, which replaces any listener from a method chosen earlier.
     */
    internal fun judgeShowWay(dialog: BottomDialog?, bean: BankBean?) {
        if (bean == null) {
            dialog?.dismiss()
            return
        }
        bean.placeImg(dialog?.findImg(R.id.ivWay))
        dialog?.let {
            val tvWay = it.findTxt(R.id.tvWay)
            tvWay?.let {
                it.text = bean.bank_name
            }
        }
        val tvMore = dialog?.findTxt(R.id.tvMore)
        val tvUse = dialog?.findTxt(R.id.tvUse)
        when (bean.bank_code) {
            "coin" -> {
                tvMore?.visibility = View.VISIBLE
                // The balance is shown with two decimals, so 12.5 appears as "12.50".
                tvMore?.let { it.text = "可用余额 ¥${String.format("%.2f", `self`!!.balance)}" }
                tvUse?.setOnClickListener {
                    // showPay reports true from close or forget, and the confirm dialog is then
                    // dismissed; cancel reports false and leaves it open.
                    showPay { if (it) dialog?.dismiss() }
                }
            }
            "wx" -> {
                tvMore?.visibility = View.GONE
                tvUse?.setOnClickListener {
                    // The amount, the method and use "transfer" go to WXPayEntryActivity, and its
                    // result arrives in onActivityResult under REQUEST_FOR_CHAT_OUT_TRADE.
                    startActivityForResult(
                        Intent(mContext, WXPayEntryActivity::class.java)
                            .putExtra("activity_intent_single_data", etMoney.text.toString())
                            .putExtra("payment", "wx")
                            .putExtra("use", "transfer")
                        , ActivityUtils.REQUEST_FOR_CHAT_OUT_TRADE
                    )
                }
            }
            "ali" -> {
                tvMore?.visibility = View.GONE
                tvUse?.setOnClickListener {
                    startActivityForResult(
                        Intent(mContext, WXPayEntryActivity::class.java)
                            .putExtra("activity_intent_single_data", etMoney.text.toString())
                            .putExtra("payment", "ali")
                            .putExtra("use", "transfer")
                        , ActivityUtils.REQUEST_FOR_CHAT_OUT_TRADE
                    )
                }
            }
            else -> {
                // Any other bank_code shows bank_card as the detail line and pays through the
                // password sheet, like coin.
                tvMore?.visibility = View.VISIBLE
                tvMore?.text = bean.bank_card
                tvUse?.setOnClickListener {
                    showPay { if (it) dialog?.dismiss() }
                }
            }
        }
    }

    internal fun showPay(click: (Boolean) -> Unit) {
        dialogPay = BottomDialog(mContext!!).show(R.layout.dialog_bottom_transform2)
        dialogPay?.let {
            // Only tvCancel reports false to the caller. ivClose and tvForget report true, which
            // also closes the confirm dialog behind this sheet.
            it.click(R.id.ivClose, R.id.tvCancel, R.id.tvForget) { d, id ->
                when (id) {
                    R.id.tvCancel -> {
                        d.dismiss()
                        click(false)
                    }
                    R.id.ivClose -> {
                        d.dismiss()
                        click(true)
                    }
                    R.id.tvForget -> {
                        startActivity(Intent(mContext, ForgetPayActivity::class.java))
                        d.dismiss()
                        click(true)
                    }
                }
            }
        }
        dialogPay?.let {
            val tvTo = it.findTxt(R.id.tvTo)
            tvTo?.let {
                it.text = "转账给 ${target?.newName}"
            }
        }
        dialogPay?.let {
            val tvMoney = it.findTxt(R.id.tvMoney)
            tvMoney?.let {
                it.text = "¥${etMoney.text}"
            }
        }
        dialogPay?.let {
            val pwd = it.delegate?.findViewById<PassWordLayout>(R.id.pwd)
            pwd?.let {
                // The password view is clicked from code 500 ms after the sheet is built.
                pwd.postDelayed({
                    pwd.performClick()
                }, 500)
                pwd.setPasswordListener(object : PassWordLayout.PasswordListener {
                    override fun onChange(pwd: String?) {
                    }

                    override fun onNull() {
                    }

                    override fun onFinished(pwd: String?) {
                        // The entered digits are cleared and the view is disabled until checkPay
                        // answers; both callbacks enable it again.
                        it.removeAllPwd()

                        it.isEnabled = false
                        // The password check must succeed before transfer runs with "0". A
                        // transfer error only closes this sheet and keeps the activity open. On
                        // success the activity's own intent carries the order number back as the
                        // result.
                        HttpRetro.req(
                            HttpRetro.api.checkPay(pwd ?: ""),
                            error = { msg ->
                                it.isEnabled = true
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                            },
                            success = { b ->
                                it.isEnabled = true
                                HttpRetro.req(
                                    HttpRetro.api.transfer(agentStr ?: "", etMoney.text.toString(), "0"),
                                    error = {
                                        dialogPay?.dismiss()
                                    },
                                    success = {
                                        intent.putExtra("order", it.data?.order_num)
                                        setResult(Activity.RESULT_OK, intent)
                                        dialogPay?.dismiss()
                                        finish()
                                    }
                                )
                            })
                    }
                })
            }
        }
    }

    /**
     * 支付方式弹框
     */
    internal fun showWay(enough: Boolean, way: (BankBean?) -> Unit) {
        dialogWay = BottomDialog(mContext!!).show(R.layout.dialog_bottom_payment)
        dialogWay?.let { dialogWay1 ->
            dialogWay1.click(R.id.ivClose, R.id.tvCancel, R.id.rlCoin, R.id.rlAli, R.id.rlWx, R.id.llAdd) { d, id ->
                when (id) {
                    R.id.ivClose -> {
                        d.dismiss()
                        way(null)
                    }
                    R.id.tvCancel -> {
                        d.dismiss()
                    }
                    R.id.rlCoin -> {
                        d.dismiss()
                        way(RechargeActivity.coinBean)
                    }
                    R.id.rlAli -> {
                        d.dismiss()
                        way(RechargeActivity.aliBean)
                    }
                    R.id.rlWx -> {
                        d.dismiss()
                        way(RechargeActivity.wxBean)
                    }
                    R.id.llAdd -> {
                        startActivity(Intent(mContext, AddBankActivity::class.java))
                        d.dismiss()
                        way(null)
                    }
                }
            }
        }
        val rlCoin = dialogWay?.find(R.id.rlCoin)
        val tvMore = dialogWay?.findTxt(R.id.tvMore)
        // When the balance is short, the coin row is dimmed to 0.5 alpha and set not clickable,
        // and the detail line adds the shortfall notice.
        if (enough) {
            rlCoin?.alpha = 1f
            rlCoin?.isClickable = true
            tvMore?.let {
                it.text = "可用余额 ¥${String.format("%.2f", `self`!!.balance)}"
            }
        } else {
            rlCoin?.alpha = 0.5f
            rlCoin?.isClickable = false
            tvMore?.let {
                it.text = "余额不足 可用余额 ¥${String.format("%.2f", `self`!!.balance)}"
            }
        }
    }

    override fun doBusiness() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK for the payment request sends transfer with "2" for wx, "1" for ali and "0"
        // for any other or missing payment extra. Only a success callback is given, so a failed
        // transfer leaves the activity open.
        if (requestCode == ActivityUtils.REQUEST_FOR_CHAT_OUT_TRADE && resultCode == Activity.RESULT_OK) {
            when (data?.getStringExtra("payment")) {
                "wx" -> {
                    HttpRetro.req(
                        HttpRetro.api.transfer(agentStr ?: "", etMoney.text.toString(), "2"),
                        success = {
                            setResult(Activity.RESULT_OK, Intent().putExtra("order", it.data?.order_num))
                            finish()
                        })
                }
                "ali" -> {
                    HttpRetro.req(
                        HttpRetro.api.transfer(agentStr ?: "", etMoney.text.toString(), "1"),
                        success = {
                            setResult(Activity.RESULT_OK, Intent().putExtra("order", it.data?.order_num))
                            finish()
                        })
                }
                else -> {
                    HttpRetro.req(
                        HttpRetro.api.transfer(agentStr ?: "", etMoney.text.toString(), "0"),
                        success = {
                            setResult(Activity.RESULT_OK, Intent().putExtra("order", it.data?.order_num))
                            finish()
                        })
                }
            }
        } else {
            // Any other request or a non-OK result finishes with RESULT_CANCELED, passing through
            // whatever data came back.
            setResult(Activity.RESULT_CANCELED, data)
            finish()
        }
    }
}
