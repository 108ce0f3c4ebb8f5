package com.prirevio.chat.launch

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.prirevio.chat.R
import com.prirevio.chat.contact.ContactFragment
import com.prirevio.chat.history.HistoryFragment
import com.prirevio.chat.official.DiskFragment
import com.prirevio.chat.official.OfficialFragment2
import com.prirevio.chat.person.PersonFragment
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.util.ActivityUtils

/**
 * The tab host opened after sign-in: conversations, contacts, the disk, articles and the person page.
 */
class MainActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_main

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // All five pages stay alive, so each fragment's first-view setup runs only once.
        viewPager.offscreenPageLimit = 4
        viewPager.adapter = MainAdapter(
            supportFragmentManager,
            arrayListOf(HistoryFragment(), ContactFragment(), DiskFragment(), OfficialFragment2(), PersonFragment())
        )
        val tabs = listOf(R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab5, R.id.tab4).map { findViewById<TextView>(it) }
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener { viewPager.currentItem = index }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs.forEachIndexed { index, tab ->
                    tab.setTextColor(Color.parseColor(if (index == position) "#222222" else "#999999"))
                }
            }
        })
        tabs[0].setTextColor(Color.parseColor("#222222"))
    }

    override fun doBusiness() {
    }

    // Unread messages of the conversation tab
    fun updateNum(num: Int) {
        showBadge(findViewById(R.id.tvNum1), num)
    }

    // New friend requests of the contact tab
    fun updateContactNum(num: Int) {
        showBadge(findViewById(R.id.tvNum2), num)
    }

    private fun showBadge(badge: TextView, num: Int) {
        badge.visibility = if (num > 0) View.VISIBLE else View.GONE
        badge.text = "$num"
    }

    // The tabs start the scanner and the file picker through this activity, so their results
    // arrive here: a scan result is dispatched, and every result goes on to the tab fragments.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ActivityUtils.REQUEST_FOR_SCAN_PICTURE && resultCode == RESULT_OK) {
            ActivityUtils.handleScanResult(data?.getStringExtra("SCAN_RESULT"), this)
        }
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }
}
