/*
 * A mutable payload with optional src, bank_id and url strings and a count.
 */
package com.prirevio.core.bean

data class CommonData(
    var src: String?,
    var bank_id: String?,
    var url: String?,
    var count: Int
)
