/*
 * Shows a two-tab disk screen whose ViewPager and radio buttons rb1 and rb2 are kept in step: a
 * page change checks, bolds and underlines the matching button, and checking a button moves the
 * pager. On resume, ivHas flags unfinished transfers, and activity results are passed on to the
 * child fragments.
 */
package com.prirevio.chat.official

import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseFragment
import com.prirevio.core.util.Preference

import kotlinx.android.synthetic.main.fragment_disk.*

class DiskFragment : BaseFragment() {
    override fun bindView(): Int {
        return R.layout.fragment_disk
    }

    override fun onFirstView() {
        super.onFirstView()
        viewPager.adapter = DiskAdapter(childFragmentManager)
        // Bounds come from the drawable's minimum size because setCompoundDrawables draws nothing
        // without them; this one drawable underlines whichever button is active.
        val dTop = ContextCompat.getDrawable(mContext!!, R.drawable.shape_yellow_line)
        dTop?.setBounds(0, 0, dTop.minimumWidth, dTop.minimumHeight)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Any position other than 0 styles rb2, so only two pages are told apart.
                if (position == 0){
                    rb1.isChecked =  true
                    rb1.paint.isFakeBoldText = true
                    rb2.paint.isFakeBoldText = false
                    rb1.setCompoundDrawables(null,null,null,dTop)
                    rb2.setCompoundDrawables(null,null,null,null)
                }else{
                    rb2.isChecked = true
                    rb1.paint.isFakeBoldText = false
                    rb2.paint.isFakeBoldText = true
                    rb2.setCompoundDrawables(null,null,null,dTop)
                    rb1.setCompoundDrawables(null,null,null,null)
                }
            }
        })
        // Setting currentItem fires onPageSelected, which re-checks the same button; re-checking a
        // checked button or re-selecting the current page fires nothing more, so the two listeners
        // do not loop.
        rgDisk.setOnCheckedChangeListener { group, checkedId ->
            if(checkedId== R.id.rb1){
                viewPager.currentItem = 0
            }
            if(checkedId== R.id.rb2){
                viewPager.currentItem = 1
            }
        }
        ivAdd.setOnClickListener {
            startActivity(Intent(mContext!!,DiskTransferActivity::class.java))
        }
        // Styled by hand because the first page gets no onPageSelected call; checking rb1 also
        // sets page 0 through the group listener above.
        rb1.isChecked = true
        rb1.paint.isFakeBoldText = true
        rb1.setCompoundDrawables(null,null,null,dTop)
    }

    override fun onResumeView(isVisible: Boolean) {
        super.onResumeView(isVisible)
        // ivHas stays hidden only when every upload has status 1 and no download has done of 0 or
        // less; empty lists count as finished.
        val noUpload = Preference.getUpload(MyApplication.self?.user_id.toString()).all { it.status == 1 }
        val noDownload = Preference.getDownload(MyApplication.self?.user_id.toString()).none { it.done <= 0 }
        ivHas.visibility = if(noUpload && noDownload)View.GONE else View.VISIBLE
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments =  childFragmentManager.fragments
        fragments.forEach {
           it.onActivityResult(requestCode, resultCode, data)
        }
    }
}
