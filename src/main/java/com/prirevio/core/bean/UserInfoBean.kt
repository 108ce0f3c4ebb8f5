/*
 * Extends BaseBean with a mutable data field holding a UserInfoBeanVo.
 */
package com.prirevio.core.bean

data class UserInfoBean(
    var data: UserInfoBeanVo
) : BaseBean()
