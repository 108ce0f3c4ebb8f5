/*
 * Carries one transfer record, holding the money amount as a String.
 */
package com.prirevio.core.bean

/**
 * Callers must always pass order_num, sender_info and receiver_info, since these three have no
 * defaults.
 */
data class TransferData(
    val money: String = "",
    val get_at: Int = 0,
    val user_id: Int = 0,
    val receiver_id: Int = 0,
    val over_at: Int = 0,
    val id: Int = 0,
    val order_num: String?,
    val create_at: Int = 0,
    val sender_info: One?,
    val receiver_info: One,
    val type: Int = 0,
    val mode: Int = 0
)
