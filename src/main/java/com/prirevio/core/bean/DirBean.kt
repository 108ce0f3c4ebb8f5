/*
 * Open, mutable holder of directory attributes; every property has a default, so a no-argument
 * constructor exists.
 */
package com.prirevio.core.bean

/**
 * Not a data class, so equality stays identity-based.
 */
open class DirBean(
    var count_download: Int = 0,
    var create_at: Int = 0,
    var delete_status: Int = 0,
    var dir_name: String = "",
    var dir_size: Long = 0,
    var dir_type: String = "",
    var download_time: Int = 0,
    var expire_at: Int = 0,
    var file_count: Int = 0,
    var id: Int = 0,
    var is_restrict: Int = 0,
    var is_saved: Int = 0,
    var is_share: Int = 0,
    var password: String = "",
    var take_code: String = "",
    var uid: Int = 0,
    var update_at: Int = 0
)
