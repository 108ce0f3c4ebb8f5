/*
 * Holds one order record: buyer contact and address, goods details, quantity, price and total,
 * payment info, Int timestamps and a status code.
 */
package com.prirevio.core.bean

data class OrderBean(
    val address: String,
    val area: String,
    val create_at: Int,
    val goods_desc: String,
    val goods_id: Int,
    val goods_name: String,
    val goods_pic: String,
    val id: Int,
    val name: String,
    val num: Int,
    val order: String,
    val `package`: String?,
    val payinfo: String,
    val paytime: Int,
    val phone: String,
    val price: Double,
    val sendtime: Int,
    val status: Int,
    val total: Double,
    val user_id: Int
)
