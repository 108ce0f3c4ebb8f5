/*
 * Holds a user's chat id, avatar and nickname; StateBean carries it as optional info.
 */
package com.prirevio.core.bean

data class SimpleUser(
    val chat_id: Long,
    val avatar: String,
    val nickname: String,
)
