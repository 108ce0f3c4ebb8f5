/*
 * User summary with defaults; only alias is nullable rather than empty.
 */
package com.prirevio.core.bean

data class One(
    val nickname: String = "",
    val avatar: String = "",
    val alias: String? = null,
    val mobile: String = "",
    val id: Int = 0,
    val realname: String = ""
)
