/*
 * Holds one withdrawal or recharge record as a flat immutable value, with money fields as doubles
 * and time fields as integers.
 */
package com.prirevio.core.bean

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class WithdrawalRecharge(
    val amount: Double = 0.0,
    val gratuity: Double = 0.0,
    val type: Int = 0,
    val mode: Int = 0,
    val balance: Double = 0.0,
    val user_id: Int = 0,
    val bank_id: Int = 0,
    val update_at: Int = 0,
    val id: Int = 0,
    val order_num: String = "",
    val create_at: Int = 0,
    val account: String = "",
    val bank_name: String = "",
    val bank_card: String = "",
    val bank_code: String = "",
    val status: Int = 0
)
