package com.prirevio.core.bean

/**
 * 配置表的BEAN
 */
data class ConfigBean(
    val isSystem: Int = 0,
    val param: String = "",
    val name: String = "",
    val updateAt: Int = 0,
    val description: String = "",
    val id: Int = 0,
    val createAt: Int = 0,
    val status: Int = 0
)
