/*
 * Immutable data class; generated equals, hashCode and copy cover all nine fields.
 */
package com.prirevio.core.bean

data class Data(
    val id: Int,
    val type: Int,
    val number: String,
    val name: String,
    val is_force: Int,
    val description: String,
    val link: String,
    val create_at: Int,
    val version_code: Int
)
