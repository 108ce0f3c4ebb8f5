/*
 * Immutable record of one emoji entry holding its id, user_id, emoji_url and a Long create_at
 * value.
 */
package com.prirevio.core.bean

data class EmojiManagerBean(
    val create_at: Long,
    val emoji_url: String,
    val id: Int,
    val user_id: Int
)
