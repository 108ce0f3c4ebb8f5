/*
 * Builds the command-15 authentication frame: a leading byte 2, then the token and the device as
 * UTF-8, each preceded by a one-byte length.
 */
package com.prirevio.core.tcp

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

class TokenSender(token: String, device: String) : DefaultSender() {
    init {
        cmd = 15.toByte()
        val t = token.toByteArray(StandardCharsets.UTF_8)
        val d = device.toByteArray(StandardCharsets.UTF_8)
        val buf = ByteBuffer.allocate(t.size + d.size + 3)
        body = buf
        body.put(2.toByte())
        body.put(t.size.toByte())
        body.put(t)
        body.put(d.size.toByte())
        body.put(d)
    }
}
