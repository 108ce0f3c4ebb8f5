/*
 * Supplies a pager's two pages, a DiskTransferFragment first and a MyDiskFragment second, built
 * once with the adapter and returned by position.
 */
package com.prirevio.chat.official

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.prirevio.core.base.BaseFragment

class DiskAdapter(
    childFragmentManager: FragmentManager
) : FragmentPagerAdapter(childFragmentManager) {
    private val fs = listOf<BaseFragment>(DiskTransferFragment(), MyDiskFragment())

    override fun getItem(position: Int): BaseFragment = fs[position]

    override fun getCount(): Int = fs.size
}
