package com.prirevio.chat.launch

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.prirevio.core.base.BaseFragment

class MainAdapter(fm: FragmentManager, private val fragments: ArrayList<BaseFragment>) :
    FragmentPagerAdapter(fm) {

    override fun getCount() = fragments.size

    /**
     * Returns POSITION_NONE for a fragment no longer in the list, so
     * removed pages are dropped on notifyDataSetChanged.
     */
    override fun getItemPosition(any: Any): Int {
        return fragments.indexOf(any).takeIf { it >= 0 } ?: PagerAdapter.POSITION_NONE
    }

    override fun getItem(position: Int): BaseFragment {
        return fragments[position]
    }
}
