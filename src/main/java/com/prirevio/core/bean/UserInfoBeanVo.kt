/*
 * Wraps a UserModel from the sql package in a mutable userinfo field.
 */
package com.prirevio.core.bean

import com.prirevio.core.sql.UserModel

data class UserInfoBeanVo(
    var userinfo: UserModel
)
