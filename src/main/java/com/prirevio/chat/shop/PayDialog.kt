/*
 * Shows a bottom sheet that asks for a six-character payment password for a given price and hands
 * the typed text to the finish callback. build() must run before show(), because show() only acts
 * on the dialog that build() creates. An EditText holds the typed text, and a TextWatcher copies
 * each character into one of six PayTextView cells. Once six characters are present, it hides the
 * keyboard, dismisses the sheet and calls finish. Tapping the input row focuses that EditText and
 * raises the keyboard, while the forgot-password link opens ForgetPayActivity and dismisses the
 * sheet.
 */
package com.prirevio.chat.shop

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prirevio.chat.R
import com.prirevio.chat.chat.KeyboardUtil
import com.prirevio.chat.person.ForgetPayActivity
import com.prirevio.core.util.SpannableStringUtils
import com.prirevio.core.view.PayTextView

/**
 * price is only displayed, and finish receives the password text once it reaches six characters.
 */
class PayDialog(val mActivity: Activity,private val price:Double, val finish:( pwd:String)->Unit) {

    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Cells in display order, where index i shows the i-th typed character, so the order of the
     * adds in build() decides which cell shows which digit.
     */
    private var tvNumberList :MutableList<PayTextView>? = null
    /**
     * Inflates the layout, wires every listener and creates the dialog, then returns this so the
     * call can chain into show().
     */
    fun build(): PayDialog {
        val view = View.inflate(mActivity, R.layout.dialog_pay, null)
        view.findViewById<TextView>(R.id.tv_forget_pwd).text = SpannableStringUtils.getBuilder("忘记密码？").setUnderline().create()
        view.findViewById<TextView>(R.id.tv_forget_pwd).setOnClickListener {
            mActivity.startActivity(Intent(mActivity,ForgetPayActivity::class.java))
            bottomSheetDialog?.dismiss()
        }
        // Formats to two decimals after a yuan sign, so 12.5 shows as ¥12.50.
        view.findViewById<TextView>(R.id.tv_price).text = String.format("¥%.2f",price)
        //初始化所有 tvList
        if (tvNumberList == null){
            // Filled only on the first build, because the guard skips refilling when the list
            // already exists.
            tvNumberList = mutableListOf()
            tvNumberList?.add(view.findViewById(R.id.tv_number_one))
            tvNumberList?.add(view.findViewById(R.id.tv_number_two))
            tvNumberList?.add(view.findViewById(R.id.tv_number_three))
            tvNumberList?.add(view.findViewById(R.id.tv_number_four))
            tvNumberList?.add(view.findViewById(R.id.tv_number_five))
            tvNumberList?.add(view.findViewById(R.id.tv_number_six))
        }
        // The EditText is made focusable before requestFocus, since requestFocus has no effect on
        // a view that cannot take focus.
        view.findViewById<LinearLayout>(R.id.ll_input).setOnClickListener {
            view.findViewById<EditText>(R.id.et_input).isFocusable = true
            view.findViewById<EditText>(R.id.et_input).isFocusableInTouchMode = true
            view.findViewById<EditText>(R.id.et_input).requestFocus()
            KeyboardUtil.showInputKeyboard(mActivity,view.findViewById(R.id.et_input))
        }
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
        view.findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // When the text is cleared, every cell is blanked and no callback fires.
                if (s == null || s.isEmpty()){
                   tvNumberList?.forEach {
                       it.text = ""
                   }
                    return
                }
                val string: String = s.toString()
                val length: Int = string.length
                // For "123", cells 0 to 2 get "1", "2" and "3", and the loop below blanks cells 3
                // to 5, so deleting a digit clears its cell.
                for (i in 0 until length) { //输入
                    tvNumberList?.get(i)?.text = string.substring(i, i + 1)
                }
                for (i in length until tvNumberList?.size!!) { //剩余
                    tvNumberList?.get(i)?.text = ""
                }
                // finish reads the EditText again rather than using s, and at this point both hold
                // the same six characters.
                if (length == 6) {
                    //输完密码 隐藏键盘 关闭弹窗 回调密码
                    mActivity.runOnUiThread {
                        KeyboardUtil.hideSoftKeyboard(mActivity,view.findViewById(R.id.et_input))
                        bottomSheetDialog?.dismiss()
                        finish(view.findViewById<EditText>(R.id.et_input).text.toString())
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // The listeners reach bottomSheetDialog through ?. when they run, so they see this
        // instance even though it is created after them.
        bottomSheetDialog = BottomSheetDialog(mActivity)
        bottomSheetDialog?.setContentView(view)
        return this
    }

    /**
     * Does nothing if build() has not been called. The bottom sheet container's background is set
     * to transparent after show.
     */
    fun show() {
        bottomSheetDialog?.show()
        bottomSheetDialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundResource(android.R.color.transparent)
    }
}
