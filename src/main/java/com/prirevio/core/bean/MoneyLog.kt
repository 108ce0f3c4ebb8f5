/*
 * Describes one money log entry; every field has a default, so absent values become empty strings,
 * zero or null, and the sender, receiver and detail objects are optional.
 */
package com.prirevio.core.bean

data class MoneyLog(
    val out_trade_no: String = "",
    val money: String = "",
    val user_id: Int = 0,
    val receiver_id: Int = 0,
    val bank_id: Int = 0,
    val local_order_no: String = "",
    val money_type: Int = 0,
    val remark: String = "",
    val id: Int = 0,
    val type: Int = 0,
    val create_at: Int = 0,
    val bank_name: String = "",
    val bank_card: String = "",
    val bank_code: String = "",
    val sender_info: One? = null,
    val receiver_info: One? = null,
    val wr: WithdrawalRecharge? = null,
    val tr: TransferData? = null
)
