/*
 * Screen hooks: layout id, view setup, Bundle data intake and main work.
 */
package com.prirevio.core.base

import android.os.Bundle
import android.view.View

interface IBaseView {
    fun initView(savedInstanceState: Bundle?, contentView: View?)

    /**
     * 关联布局
     */
    fun bindLayout(): Int

    fun initData(bundle: Bundle?)

    fun doBusiness()
}
