/*
 * Fragment whose only behaviour is supplying fragment_disk_my as its layout.
 */
package com.prirevio.chat.official

import com.prirevio.chat.R
import com.prirevio.core.base.BaseFragment

class MyDiskFragment : BaseFragment() {

    override fun bindView(): Int = R.layout.fragment_disk_my


}
