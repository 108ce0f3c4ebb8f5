/*
 * Shows the launch screen: a four-page swipeable intro, links to the agreement and privacy pages,
 * and login and register buttons that only proceed once the agreement checkbox is ticked. initView
 * connects the pager to StartAdapter, whose pages are StartFragment instances, binds the indicator
 * and sets up click handlers. doBusiness then does one of two things. If Preference.getAgreement()
 * returns true, it shows the agreement dialog. Otherwise it shows a tip taken from a "message"
 * intent extra. The back arrow appears only when agentStr holds text.
 */
package com.prirevio.chat.launch

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.base.WebActivity
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.Preference

import kotlinx.android.synthetic.main.activity_start.*

/**
 * 启动页
 */
class StartActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_start

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        val statusColor = Color.parseColor("#ffffff")
        setStatusBarColor(statusColor ,true)
        //界面
        vpStart.adapter = StartAdapter(supportFragmentManager)
        vpStart.currentItem = 0
        // The indicator is bound after the adapter is set, so the pager already has its pages when
        // the indicator is attached.
        indStart.setViewPager(vpStart)
        tvAgree.setOnClickListener { WebActivity.goWeb(mContext!!, "agreement")}
        tvPrivacy.setOnClickListener { WebActivity.goWeb(mContext!!, "privacy")}
        tvLogin.setOnClickListener{ goPage(LoginActivity::class.java) }
        tvRegister.setOnClickListener {  goPage(RegisterActivity::class.java) }
        if (agentStr.isNullOrEmpty()){
            ivBack.visibility = View.GONE
        }else{
            ivBack.visibility = View.VISIBLE
            ivBack.setOnClickListener { onBackPressed() }
        }
    }

    // Starts the given screen only when cbAgree is checked; otherwise a toast asks the user to
    // tick the agreement and nothing is started.
    private fun goPage(clazz: Class<out AppCompatActivity>){
        if (!cbAgree.isChecked) {
            Toast.makeText(this, "请先勾选协议选项", Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(Intent(mContext, clazz))
    }


    override fun initData(bundle: Bundle?) {}

    override fun doBusiness() {
        // The agreement dialog and the "message" tip are in opposite branches, so one launch never
        // shows both.
        if (Preference.getAgreement()){
            val tipDialog = AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Dialog_Alert).setView(R.layout.dialog_agreement).create()
            tipDialog.show()
            // Made transparent so the dialog layout's own background shows instead of the theme's
            // frame.
            tipDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // These lookups come after show() because the AlertDialog installs its content view
            // while showing; before that they return null and ?. would skip the listeners.
            tipDialog.findViewById<TextView>(R.id.tv_dialog_pos)?.setOnClickListener {
                CustomDialog.showTipTwoDialog(mContext!!, "退出APP", "你点击了‘不同意’，如你不同意上述手册及协议，将无法继续使用本APP，确认不同意并退出本应用") { temp, v ->
                    if (v.id == R.id.tv_dialog_pos){
                        temp.dismiss()
                        tipDialog.dismiss()
                        // Ends the process only after the user confirms in the second dialog;
                        // cancelling it leaves the agreement dialog open.
                        System.exit(0)
                    }
                }
            }
            tipDialog.findViewById<TextView>(R.id.tv_dialog_neg)?.setOnClickListener {
                // Accepting dismisses the dialog and records the agreement through
                // Preference.putAgreement().
                tipDialog.dismiss()
                //同意协议
                Preference.putAgreement()
            }
            tipDialog.findViewById<View>(R.id.tv_agreement)?.setOnClickListener { WebActivity.goWeb(mContext!!, "agreement")}
            tipDialog.findViewById<View>(R.id.tv_privacy)?.setOnClickListener { WebActivity.goWeb(mContext!!, "privacy")}
        }else{
            if (intent.hasExtra("message")){
                intent.getStringExtra("message")?.let {
                    CustomDialog.showSimpleTip(mContext!!, it)
                }
            }
        }
    }


    /**
     * 内容
     */
    class StartAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager){

        /**
         * Each page index gets a new fragment carrying the index in its arguments, so a page
         * recreated by the state adapter still knows its slide.
         */
        override fun getItem(position: Int): StartFragment {
            return StartFragment().getInstance(position)
        }

        /**
         * Four pages, matching the indexes 0 to 3 handled in StartFragment.onFirstView.
         */
        override fun getCount(): Int = 4

        /**
         * POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged
         * instead of keeping existing fragments.
         */
        override fun getItemPosition(any: Any): Int {  return PagerAdapter.POSITION_NONE }

    }
}
