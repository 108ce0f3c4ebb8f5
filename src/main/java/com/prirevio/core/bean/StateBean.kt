/*
 * Carries an event name with an extra string and an optional SimpleUser.
 */
package com.prirevio.core.bean

/**
 * Info is nullable, so a state can arrive with no user attached.
 */
data class StateBean(
    val extra: String,
    val event: String,
    val info: SimpleUser?,
)
