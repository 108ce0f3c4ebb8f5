/*
 * A search screen whose only behaviour is that tapping the rl_official row opens OfficialActivity.
 * The doBusiness and initData hooks are left empty, so nothing is searched or loaded.
 */
package com.prirevio.chat.official

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity

class SearchArticleActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_search_article
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        // Looks the row up by id instead of through a synthetic view import, then starts
        // OfficialActivity from mContext.
        findViewById<RelativeLayout>(R.id.rl_official).setOnClickListener {
            startActivity(Intent(mContext,OfficialActivity::class.java))
        }
    }

    override fun doBusiness() {
    }

    override fun initData(bundle: Bundle?) {
    }
}
