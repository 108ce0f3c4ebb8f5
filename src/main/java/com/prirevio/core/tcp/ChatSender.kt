/*
 * Packs a chat message into a packet body with the message's own cmd: sender id, receiver id,
 * seconds timestamp, message id, length-prefixed object name, then the raw content.
 */
package com.prirevio.core.tcp

import com.prirevio.core.sql.MessageModel
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

class ChatSender(val message: MessageModel) :
    DefaultSender() {

    /**
     * Public so that SocketWs can tie a timeout entry to this id.
     */
    val queryMessageId: Long = message.messageId
    private val objName: ByteArray = message.objName.toByteArray(StandardCharsets.UTF_8)
    private val content: ByteArray = message.content.toByteArray(StandardCharsets.UTF_8)
    private val senderId: Long = message.senderId
    private val receiverId: Long = message.receiverId
    private val timeStamp: Int = message.timeStamp

    init {
        this.cmd = message.cmd.toByte()
        // Content has no length prefix, so a reader finds its end from the body length in the
        // header.
        body = ByteBuffer.allocate(29 + objName.size + content.size)
        body.putLong(senderId)
        body.putLong(receiverId)
        body.putInt(timeStamp)
        body.putLong(queryMessageId)
        body.put(objName.size.toByte())
        body.put(objName)
        body.put(content)
    }
}
