/*
 * Receives messages and read-receipt ids and exposes cmd and target id values.
 */
package com.prirevio.core.tcp

import com.prirevio.core.sql.MessageModel

interface OnMessageFilter {

    fun onMessageFilter(model: MessageModel)

    fun onAlreadyRead(messageId: Long)

    val cmd: Int
    val filterTargetId: Int
}
