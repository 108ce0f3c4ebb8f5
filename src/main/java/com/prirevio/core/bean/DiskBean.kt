/*
 * Extends DirBean; generated equals, hashCode and copy use only these four properties.
 */
package com.prirevio.core.bean

data class DiskBean(
    var status: Int = 0,
    var save_day: Int = 0,
    var path: String = "",
    var file_info: MutableList<DiskData> = arrayListOf()
) : DirBean()
