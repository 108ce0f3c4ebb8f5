/*
 * Wraps one SpaceData payload together with the fields it inherits from BaseBean.
 */
package com.prirevio.core.bean

data class SpaceBean(
    val data: SpaceData,
) : BaseBean()
