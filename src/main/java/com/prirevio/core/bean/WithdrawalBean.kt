/*
 * Extends BaseBean with a read-only data field of type WithdrawalRecharge.
 */
package com.prirevio.core.bean

data class WithdrawalBean(
    val data: WithdrawalRecharge
) : BaseBean()
