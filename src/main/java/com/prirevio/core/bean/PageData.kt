/*
 * Describes one page of results; every field defaults to zero or null.
 */
package com.prirevio.core.bean

data class PageData<T>(
    var total: Int = 0,
    var per_page: Int = 0,
    var current_page: Int = 0,
    var last_page: Int = 0,
    var data: List<T>? = null
)
