/*
 * Holds one message record as seven non-null string fields with no defaults.
 */
package com.prirevio.chat.contact

data class ReportMessageBean(
    val cmd: String,
    val content: String,
    val messageId: String,
    val objName: String,
    val receiverId: String,
    val senderId: String,
    val timeStamp: String
)
