package com.prirevio.core.bean

/**
 * @Describe 开通会员需要的数据
 */
data class MemberData(
    val expire_at: String,
    val status: Int,
    val user_id: Int,
    val is_admin: Int,
    val user_info: SimpleUser
)
