package com.prirevio.chat.launch

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.util.Preference

class SplashActivity : BaseActivity() {
    override fun bindLayout(): Int = R.layout.activity_splash
    override fun initData(bundle: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
    }

    /**
     * Routing happens immediately, without waiting for any splash content.
     */
    override fun doBusiness() {
        goToMainActivity()
    }

    // Without a saved token the user goes to the start screen, otherwise straight to the main screen
    private fun goToMainActivity() {
        startActivity(Intent(mContext, if (Preference.token.isEmpty()) StartActivity::class.java else MainActivity::class.java))
        // The splash is finished so back from the next screen exits instead of returning here.
        finish()
    }

    private val mCodeId = "YOUR_AD_CODE_ID"

    private fun loadSplashAd() {
    }
}
