/*
 * Holds one shop item's name, description, picture, price, sales count, status and creation time.
 */
package com.prirevio.core.bean

data class ShopBean(
    val create_at: Int,
    val goods_desc: String,
    val goods_name: String,
    val goods_pic: String,
    val goods_price: Double,
    val goods_sales: Int,
    val id: Int,
    val status: Int
)
