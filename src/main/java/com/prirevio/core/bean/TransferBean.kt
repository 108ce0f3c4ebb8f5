/*
 * Wraps an optional TransferData alongside the fields inherited from BaseBean.
 */
package com.prirevio.core.bean

/**
 * Data is nullable, so callers must handle a response with no payload.
 */
data class TransferBean(
    val data: TransferData?,
) : BaseBean()
