/*
 * Groups a mode and an order number with a list of WxResult entries.
 */
package com.prirevio.core.bean

data class WxData(
    val mode: Int,
    val order_num: String,
    val result: List<WxResult>
)
