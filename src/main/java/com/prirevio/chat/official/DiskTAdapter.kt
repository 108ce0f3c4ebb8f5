/*
 * Supplies three pager pages, DiskUploadFragment, DiskDownloadFragment and DiskFileFragment, in
 * that fixed order; each instance is created once with the adapter and getItem returns it by
 * index.
 */
package com.prirevio.chat.official

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.prirevio.core.base.BaseFragment

class DiskTAdapter(childFragmentManager: FragmentManager) :
    FragmentPagerAdapter(childFragmentManager) {
    private val fs: List<BaseFragment> = listOf(DiskUploadFragment(),DiskDownloadFragment(),DiskFileFragment())
    override fun getItem(position: Int): BaseFragment {
        return fs[position]
    }

    override fun getCount(): Int {
        return fs.size
    }

}
