/*
 * Holds a mode, an order number and a list of result strings.
 */
package com.prirevio.core.bean

data class AliData(
    val mode: Int,
    val order_num: String,
    val result: List<String>
)
