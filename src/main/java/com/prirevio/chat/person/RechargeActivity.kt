/*
 * Collects a recharge amount and a payment method, then hands both to WXPayEntryActivity and
 * closes. A TextWatcher on etMoney vibrates on each change and trims the input to at most six
 * digits without a point, or one point with two decimals, enabling the button only while the
 * trimmed text is non-empty. currentBean holds the chosen method: initData sets it to aliBean, the
 * bottom sheet in changePayment may switch it, and refreshPayment redraws the payment row from it.
 */
package com.prirevio.chat.person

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

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prirevio.chat.R
import com.prirevio.chat.wxapi.WXPayEntryActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.BankBean
import kotlinx.android.synthetic.main.activity_recharge.*

class RechargeActivity : BaseActivity() {

    override fun bindLayout() = R.layout.activity_recharge

    // Shared method beans; their bank_code values are the ones refreshPayment treats as wallet
    // methods and hides the card number for.
    companion object {
        val aliBean = BankBean(bank_name = "支付宝支付", bank_code = "ali")
        val wxBean = BankBean(bank_name = "微信支付", bank_code = "wx")
        val coinBean = BankBean(bank_name = "零钱支付", bank_code = "coin")
        val transfer_types = arrayOf("未收款", "已收款", "已过期", "已退回")
    }

    // lateinit, so refreshPayment or the recharge button would throw if run before initData
    // assigns it.
    private lateinit var currentBean: BankBean

    override fun initData(bundle: Bundle?) {
        currentBean = aliBean
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener { onBackPressed() }
        etMoney.requestFocus()
        etMoney.selectAll()
        //金额输入框的内容监听
        etMoney.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs on every change, including the watcher's own deletes and setText below, so
                // a rejected keystroke buzzes twice.
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                vibrator?.let {
                    // API 26 and above get a 20 ms one-shot at amplitude 32; older versions use
                    // the duration-only call.
                    if (Build.VERSION.SDK_INT >= 26) {
                        it.vibrate(
                            VibrationEffect.createOneShot(20, 32)
                        )
                    } else {
                        it.vibrate(20)
                    }
                }
                // A null Editable stops here, after the vibration has already fired.
                s ?: return
                val trim = s.trim()
                val trimString = trim.toString()
                btnRecharge.isEnabled = trim.isNotEmpty()
                val index = trimString.indexOf(".")
                if (index == -1) {
                    // Removing the character before the cursor re-enters this watcher with the
                    // shorter text; e.g. typing a seventh digit into "123456" drops it again.
                    if (trimString.length > 6) {
                        //如果没有.点则,最大长度6位数
                        s.delete(etMoney.selectionStart - 1, etMoney.selectionStart)
                    }
                } else if (index == 0) {
                    //如果开头是第一个就含有点,则默认重置为0.
                    etMoney.setText("0.")
                    // setText re-enters the watcher with "0.", where the point is at index 1, so
                    // the decimal branch checks it; the cursor is then moved to the end.
                    etMoney.setSelection(etMoney.text.length)
                } else {
                    // Both scans find the first and last point; they differ only when the text
                    // holds two or more points.
                    var mFirstIndex = -1
                    for (element in trim) {
                        if (element == '.') {
                            mFirstIndex = trim.indexOf(element)
                            break
                        }
                    }
                    var mLastIndex = -1
                    for (index in trim.length - 1 downTo 0) {
                        if (trim[index] == '.') {
                            mLastIndex = index
                            break
                        }
                    }
                    // Rejects a second point or a third decimal; e.g. "12.345" has its point at 2
                    // and length 6 > 5, so the last typed digit is removed, leaving "12.34".
                    if (mFirstIndex != mLastIndex ||
                        trimString.length > (index + 3)
                    ) {
                        //只允许一个小数点,小数点后仅保留俩位数
                        s.delete(etMoney.selectionStart - 1, etMoney.selectionStart)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //始终显示软键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        btnRecharge.setOnClickListener {
            // Passes the raw amount text, the chosen bank_code and the fixed use "recharge";
            // finish follows so Back does not return to this form.
            startActivity(
                Intent(mContext, WXPayEntryActivity::class.java)
                    .putExtra("activity_intent_single_data", etMoney.text.toString())
                    .putExtra("payment", currentBean.bank_code)
                    .putExtra("use", "recharge")
            )
            finish()
        }
        rvPayment.setOnClickListener {
            changePayment()
        }
    }

    // Builds a fresh sheet on each call. Ali and WeChat rows switch currentBean and redraw the
    // row, the card row opens AddBankActivity without changing the selection, and the coin rows
    // are hidden so change payment cannot be picked here.
    private fun changePayment() {
        val mBottomSheetDialog = BottomSheetDialog(mContext!!)
        mBottomSheetDialog.setContentView(R.layout.dialog_bottom_payment)
        // Clears the sheet container's background so the layout's own background shows.
        mBottomSheetDialog.window?.findViewById<View?>(R.id.design_bottom_sheet)
            ?.setBackgroundResource(android.R.color.transparent);
        mBottomSheetDialog.show()
        mBottomSheetDialog.delegate?.findViewById<View?>(R.id.ivClose)
            ?.setOnClickListener { mBottomSheetDialog.dismiss() }
        mBottomSheetDialog.delegate?.findViewById<View?>(R.id.rlCoin)?.visibility = View.GONE
        mBottomSheetDialog.delegate?.findViewById<View?>(R.id.rlCoin_bg)?.visibility = View.GONE
        mBottomSheetDialog.delegate?.findViewById<View?>(R.id.rlAli)?.setOnClickListener {
            currentBean = aliBean
            refreshPayment()
            mBottomSheetDialog.dismiss()
        }
        mBottomSheetDialog.delegate?.findViewById<View?>(R.id.rlWx)?.setOnClickListener {
            currentBean = wxBean
            mBottomSheetDialog.dismiss()
            refreshPayment()
        }
        mBottomSheetDialog.delegate?.findViewById<View?>(R.id.rlCard)?.setOnClickListener {
            startActivity(Intent(mContext, AddBankActivity::class.java))
            mBottomSheetDialog.dismiss()
        }
    }

    override fun doBusiness() {
        // Draws the initial row from the aliBean set in initData.
        refreshPayment()
    }

    private fun refreshPayment() {
        // tvBank stays hidden for the ali, wx and coin codes; since currentBean is only ever
        // aliBean or wxBean here, the card number row is not shown.
        tvBank.visibility =
            if (arrayOf("ali", "wx", "coin").contains(currentBean.bank_code)) View.GONE else View.VISIBLE
        tvBank.text = currentBean.bank_card
        tvPayment.text = currentBean.bank_name
        currentBean.placeImg(iv_payment)
    }

}
