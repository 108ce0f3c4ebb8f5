package com.prirevio.chat.launch

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.prirevio.core.base.BaseFragment

class MainAdapter(fm: FragmentManager, private val fragments: ArrayList<BaseFragment>) :
    FragmentPagerAdapter(fm) {

    override fun getCount() = fragments.size

    /**
     * Returns -1 for a fragment no longer in the list, which the pager reads as POSITION_NONE, so
     * removed pages are dropped on notifyDataSetChanged.
     */
    override fun getItemPosition(any: Any): Int {
        return fragments.indexOf(any)
    }

    override fun getItem(position: Int): BaseFragment {
        return fragments[position]
    }
}
