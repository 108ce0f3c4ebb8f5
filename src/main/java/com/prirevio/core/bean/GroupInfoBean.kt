package com.prirevio.core.bean

import com.prirevio.core.sql.GroupModel

/**
 * @Describe 群详情
 */
data class GroupInfoBean(val data: GroupModel?) : BaseBean()
