/*
 * Links one DiskData entry, held as file_info, to a dir_id and file_id pair, all mutable.
 */
package com.prirevio.core.bean

data class FileBean(
    var dir_id: Int,
    var file_id: Int,
    var file_info: DiskData
)
