/*
 * Wraps a UserModel as data alongside the fields inherited from BaseBean.
 */
package com.prirevio.core.bean

import com.prirevio.core.sql.UserModel

/**
 * Data is a var, so the UserModel can be replaced after parsing.
 */
data class TokenBean(var data: UserModel) : BaseBean()
