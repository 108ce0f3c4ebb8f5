/*
 * Shows a three-page ViewPager backed by DiskTAdapter and keeps it in step with the radio buttons
 * rb1 to rb3 in rgDisk. Checking a button moves the pager to the matching page. Selecting a page
 * checks that button, bolds it and draws the dTop underline beneath it, while the other buttons
 * lose both.
 */
package com.prirevio.chat.official

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.prirevio.core.base.BaseActivity
import com.prirevio.chat.R
import kotlinx.android.synthetic.main.activity_disk_transfer.*

class DiskTransferActivity : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_disk_transfer
    }

    override fun doBusiness() {
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        ivBack.setOnClickListener { finish() }

        viewPager.adapter = DiskTAdapter(supportFragmentManager)
        // underline shown below the selected tab
        val dTop = ContextCompat.getDrawable(mContext!!,R.drawable.shape_yellow_line)
        if (dTop != null) {
            // setCompoundDrawables draws a drawable only within its bounds, so the size is set
            // here. If the drawable is null, every button is simply shown without an underline.
            dTop.setBounds(0,0,dTop.minimumWidth,dTop.minimumHeight)
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // The list index matches the page position. For example, page 1 styles rb2 and
                // clears rb1 and rb3.
                listOf(rb1,rb2,rb3).forEachIndexed { index, radioButton ->
                    if (index == position) {
                        radioButton.isChecked = true
                        radioButton.paint.isFakeBoldText =true
                        radioButton.setCompoundDrawables(null,null,null,dTop)
                    } else {
                        radioButton.paint.isFakeBoldText =false
                        radioButton.setCompoundDrawables(null,null,null,null)
                    }

                }

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // Tapping rb3 sets the page to 2, which then calls onPageSelected(2) to restyle the
        // buttons.
        rgDisk.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb1) {
                viewPager.currentItem = 0
            }
            if (checkedId == R.id.rb2) {
                viewPager.currentItem = 1
            }
            if (checkedId == R.id.rb3) {
                viewPager.currentItem = 2
            }
        }
        // Applies by hand the styling that onPageSelected would give page 0.
        rb1.isChecked = true
        rb1.paint.isFakeBoldText =true
        rb1.setCompoundDrawables(null,null,null,dTop)

    }
}
