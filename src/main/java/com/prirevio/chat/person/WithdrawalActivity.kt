/*
 * Shows a withdrawal form for the user cached in MyApplication.self. It masks the user's name, ID
 * number and stored account, and filters the amount field as each character is typed. doBusiness
 * loads the fee rate and the min/max limits into fields, and the button handler checks them before
 * asking for a pay password in a bottom dialog. A completed password goes to checkPay; when that
 * succeeds, the withdrawal request is sent. StateActivity then opens, and this screen closes when
 * it returns RESULT_OK.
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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.prirevio.chat.R
import com.prirevio.chat.launch.StateActivity
import com.prirevio.chat.wxapi.PassWordLayout
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.UserModel
import com.prirevio.core.util.BottomDialog
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.ActivityUtils

class WithdrawalActivity : BaseActivity() {
    /**
     * User snapshot that initView takes from MyApplication.self. The amount watcher, the button
     * handler and the password callback read balance, realname, ali_account and first_password
     * from it.
     */
    private var self: UserModel? = null
    /**
     * Fee percentage as a string from the config entry "提现设置". The watcher parses it and uses 1.0
     * when it is null or cannot be parsed.
     */
    private var rate: String? = null
    /**
     * Lower limit from config. Together with max it gates the withdraw button, and the limit text
     * shows both.
     */
    private var min: String? = null
    private var max: String? = null

    override fun bindLayout(): Int {
        return R.layout.activity_withdrawal
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        // The amount field is focused, its text selected and the keyboard forced open, so the
        // first keystroke replaces the whole amount.
        findViewById<EditText>(R.id.etMoney).requestFocus()
        findViewById<EditText>(R.id.etMoney).selectAll()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        findViewById<EditText>(R.id.etMoney).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every change, including the single-character deletions it makes itself,
            // because editing the Editable here triggers the watcher again. Each pass therefore
            // vibrates again.
            override fun afterTextChanged(s: Editable?) {
                (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.apply {
                    //判断版本
                    if (Build.VERSION.SDK_INT >= 26) {
                        // On API 26 and above this is a 20 ms pulse at amplitude 32 (out of
                        // 1–255). Older devices use the plain 20 ms call.
                        vibrate(
                            VibrationEffect.createOneShot(
                                20,
                                32
                            )
                        )
                    } else {
                        vibrate(20)
                    }
                }

                s?.let {
                    val str = s.toString().trim()
                    findViewById<Button>(R.id.btnRecharge).isEnabled = str.isNotEmpty()
                    val firstIndex = str.indexOf(".")
                    if (firstIndex == -1) {
                        // Without a decimal point the integer part is capped at six digits. Typing
                        // a seventh digit removes the character just before the cursor.
                        if (str.length > 6) {
                            s.delete(
                                findViewById<EditText>(R.id.etMoney).selectionStart - 1,
                                findViewById<EditText>(R.id.etMoney).selectionStart
                            )
                            return
                        }
                    } else {
                        if (firstIndex == 0) {
                            // Any text that starts with '.' is replaced as a whole by "0.", with
                            // the cursor placed after the dot; ".5" also becomes "0.".
                            findViewById<EditText>(R.id.etMoney).setText("0.")
                            findViewById<EditText>(R.id.etMoney).setSelection(2)
                        } else {
                            //只允许一个小数点且最多两位小数

                            var fIndex = -1
                            for (i in str.indices) {
                                if (str[i] == '.') {
                                    fIndex = i
                                    break
                                }
                            }
                            var rIndex = -1
                            for (i in str.indices.reversed()) {
                                if (str[i] == '.') {
                                    rIndex = i
                                    break
                                }
                            }
                            // The first and last dot differ only when two dots are present. Past
                            // firstIndex + 3 there are more than two decimals: for "12.345",
                            // firstIndex is 2 and the length 6 exceeds 5, so the last typed
                            // character is removed.
                            if (fIndex != rIndex || str.length > firstIndex + 3) {
                                s.delete(
                                    findViewById<EditText>(R.id.etMoney).selectionStart - 1,
                                    findViewById<EditText>(R.id.etMoney).selectionStart
                                )
                                return
                            }
                        }
                    }
                    // Text that does not parse, such as an empty field, counts as 0.0. The label
                    // fee then becomes 0.00.
                    val amount = try {
                        str.toDouble()
                    } catch (e: Exception) {
                        0.0
                    }
                    // An amount above the balance loses its last typed character. With a balance
                    // of 100, typing a 0 after "100" removes it again.
                    if (amount > self!!.balance) {
                        s.delete(
                            findViewById<EditText>(R.id.etMoney).selectionStart - 1,
                            findViewById<EditText>(R.id.etMoney).selectionStart
                        )
                        return
                    } else {

                        val lv = try {
                            rate?.toDouble() ?: 1.0
                        } catch (e: Exception) {
                            1.0
                        }
                        // The fee is amount × rate / 100. For example, 200 at rate "0.6" gives
                        // 1.2, shown as "1.20" in the button label; with no rate, 200 gives 2.00.
                        val result = amount * lv / 100
                        findViewById<Button>(R.id.btnRecharge).text =
                            String.format("提现(扣除手续费%.2f元)", result)
                    }
                }
            }
        })
        self = MyApplication.self
        // The formatted balance string is reused by tip3 to fill the whole balance into the amount
        // field.
        val balance = String.format("%.2f", self!!.balance)
        findViewById<TextView>(R.id.tip).setText("当前余额 ¥$balance 元")
        // The name is reduced to its first character, '*' and its last character, so "ABC" becomes
        // "A*C".
        val realname = (self!!.realname?.first().toString() + "*" + self!!.realname?.last())
        // The ID number shows only its first and last characters with sixteen asterisks between
        // them.
        findViewById<TextView>(R.id.tvAuth).setText(
            realname +
                    "(${self!!.id_no.first()}****************${self!!.id_no.last()})"
        )
        findViewById<TextView>(R.id.tip3).setOnClickListener {
            findViewById<EditText>(R.id.etMoney).setText(balance)
        }

        // The field shows the first four characters, "****" and the last four. onFinished compares
        // against this same mask to tell whether the user edited the account.
        if (!self!!.ali_account.isNullOrEmpty()) {
            val alipay = self!!.ali_account
            findViewById<EditText>(R.id.etAccount).setText(
                alipay?.substring(0, 4) + "****" + alipay?.substring(
                    alipay.length - 4
                )
            )
        } else {
            findViewById<EditText>(R.id.etAccount).setHint("请输入" + realname + " 的账号")
        }

        // Checks run in this order: account not blank, limits loaded, at least min, within the
        // balance, at most max, then whether a pay password exists.
        findViewById<Button>(R.id.btnRecharge).setOnClickListener {
            val alipay = findViewById<EditText>(R.id.etAccount).text.toString()
            if (alipay.trim().isEmpty()) {
                Toast.makeText(mContext, "请输入支付宝账号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val money = findViewById<EditText>(R.id.etMoney).text.toString().trim()
            // min and max come from the config request in doBusiness; until that request has set
            // them, a tap does nothing.
            val minLimit = min?.toDoubleOrNull()
            val maxLimit = max?.toDoubleOrNull()
            if (minLimit == null || maxLimit == null) {
                return@setOnClickListener
            }
            if (money.toDouble() < minLimit) {
                Toast.makeText(mContext, "最小提现金额" + min + " 元", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (money.toDouble() > self!!.balance) {
                Toast.makeText(mContext, "超过当前总余额", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (money.toDouble() > maxLimit) {
                Toast.makeText(mContext, "最大提现金额" + max + " 元", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A first_password of 0 means no pay password has been set. The dialog's callback then
            // finishes this screen instead of asking for a password.
            if (self != null && self!!.first_password == 0) {
                CustomDialog.showNoPayword(mContext!!) {
                    finish()
                }
            } else {
                showPay()
            }

        }
    }

    /**
     * Builds the password dialog. Its own recharge button and close icon only dismiss it; the
     * withdrawal is sent only from onFinished, once the password is complete.
     */
    internal fun showPay() {
        BottomDialog(mContext!!).show(R.layout.dialog_bottom_transform2).run {
            click(
                R.id.ivClose, R.id.btnRecharge, R.id.btnForget
            ) { dialog, id ->
                when (id) {
                    R.id.ivClose -> {
                        dialog.dismiss()
                    }

                    R.id.btnRecharge -> {
                        dialog.dismiss()
                    }

                    R.id.btnForget -> {
                        startActivity(Intent(mContext, ForgetPayActivity::class.java))
                        dialog.dismiss()
                    }
                }
            }
            // The dialog repeats the raw amount text from the form, prefixed with ¥.
            findTxt(R.id.tvTo)?.text = "提现金额"
            findTxt(R.id.tvAddress)?.text =
                "¥" + this@WithdrawalActivity.findViewById<EditText>(R.id.etMoney).text
            val passwordLayout = delegate.findViewById<PassWordLayout>(R.id.mPassWordLayout)
            passwordLayout?.let { pwdLay ->
                // 延时点击以弹出密码键盘
                pwdLay.postDelayed({
                    pwdLay.performClick()
                }, 500)
                pwdLay.setPasswordListener(object : PassWordLayout.PasswordListener {
                    override fun onChange(pwd: String?) {

                    }

                    override fun onFinished(pwd: String?) {
                        // The entered digits are cleared before the check, so a retry starts from
                        // an empty password.
                        pwdLay.removeAllPwd()
                        // Once checkPay succeeds, loading starts and the withdrawal is sent with
                        // the amount text, account and realname. Both its error and success
                        // callbacks stop loading. On success the dialog closes and StateActivity
                        // opens with "success" under REQUEST_FOR_PASSWORD_STATE.
                        HttpRetro.req(HttpRetro.api.checkPay(pwd ?: ""), success = {
                            mContext?.handler?.sendEmptyMessage(BaseActivity.START_LOADING)
                            var alipay: String? = self?.ali_account
                            val last = this@WithdrawalActivity.findViewById<EditText>(R.id.etAccount).text.toString()
                            if (!alipay.isNullOrEmpty()) {
                                val aliMask = alipay.substring(0, 4) + "****" + alipay.substring(
                                    alipay.length - 4
                                )
                                // If the field still equals the mask, the full stored account is
                                // sent. Any other text replaces it, so "abcd****wxyz" sends the
                                // stored "abcd1234wxyz", while an edited value is sent as typed.
                                if (aliMask != last) {
                                    alipay = last
                                }
                            } else {
                                alipay = last
                            }
                            HttpRetro.req(
                                HttpRetro.api.withdrawal(
                                    this@WithdrawalActivity.findViewById<EditText>(R.id.etMoney).text.toString(),
                                    alipay,
                                    self?.realname ?: ""
                                ),
                                view = pwdLay,
                                error = {
                                    mContext?.handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
                                },
                                success = {
                                    mContext?.handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
                                    dismiss()
                                    startActivityForResult(
                                        Intent(
                                            mContext,
                                            StateActivity::class.java
                                        ).putExtra("activity_intent_single_data", "success"),
                                        ActivityUtils.REQUEST_FOR_PASSWORD_STATE
                                    )
                                })
                        })
                    }

                    override fun onNull() {

                    }
                })
            }
        }
    }

    override fun initData(extraData: Bundle?) {
    }

    /**
     * Config entries are matched by their Chinese names. tvLimit is rewritten after every entry,
     * so its final text reflects min and max as they stand after the last entry.
     */
    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.config(), success = {
            it.data?.forEach {
                if (it.name == "提现设置") {
                    rate = it.param
                }
                if (it.name == "最低金额") {
                    min = it.param
                }
                if (it.name == "最大金额") {
                    max = it.param
                }
                findViewById<TextView>(R.id.tvLimit).setText("单笔金额需控制在${min} ～${max} 之间")
            }
        })
    }

    /**
     * A RESULT_OK from StateActivity closes this screen through onBackPressed. Any other result
     * leaves the form open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            ActivityUtils.REQUEST_FOR_PASSWORD_STATE -> {
                if (resultCode == RESULT_OK) {
                    onBackPressed()
                }
            }
        }
    }
}
