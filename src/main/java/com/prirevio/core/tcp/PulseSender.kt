/*
 * Builds a 12-byte heartbeat with no body: length 0, the next shared sequence number, cmd 13,
 * version 2, then a flag and reserve of 0.
 */
package com.prirevio.core.tcp

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable
import java.nio.ByteBuffer

class PulseSender : IPulseSendable {
    override fun parse(): ByteArray {
        val buffer = ByteBuffer.allocate(12)
        buffer.putInt(0)
        buffer.putInt(DefaultSender.increaseSequence)
        buffer.put(13.toByte())
        buffer.put(2.toByte())
        buffer.put(0.toByte())
        buffer.put(0.toByte())
        return buffer.array()
    }
}
