/*
 * Mutable record pairing an event string and a Long offer with a list of GroupMember entries as
 * extra.
 */
package com.prirevio.core.bean

import com.prirevio.core.sql.GroupMember

data class EventBean(
    var offer:Long,
    var event: String,
    var extra:List<GroupMember>,
)
