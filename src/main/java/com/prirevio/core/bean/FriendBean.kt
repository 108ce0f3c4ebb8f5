/*
 * Carries one non-null FriendModel as data inside a BaseBean subclass, unlike DiskModel's nullable
 * payload.
 */
package com.prirevio.core.bean

import com.prirevio.core.sql.FriendModel

data class FriendBean(
    var data: FriendModel,
): BaseBean()
