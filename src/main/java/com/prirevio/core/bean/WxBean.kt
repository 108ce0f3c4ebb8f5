/*
 * Wraps a WxData payload in a BaseBean subclass; data is mutable and non-null.
 */
package com.prirevio.core.bean

data class WxBean(
    var data: WxData
) : BaseBean()
