package com.prirevio.core.bean

/**
 * 通用bean类
 */
open class BaseBean(
    val code: Int = 0,
    val sys_time: Long = 0L,
    val message: String = ""
)
