/*
 * Builds a command-64 frame laid out as handleVoipMessage reads it: a sender long, a receiver
 * long, then UTF-8 JSON carrying type alive and a time.
 */
package com.prirevio.core.tcp

import com.prirevio.core.MyApplication

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

import org.json.JSONObject

class VoipSender(send: Long, recv: Long) : DefaultSender() {
    init {
        cmd = 64.toByte()
        val list = System.currentTimeMillis() + MyApplication.delay
        val content = JSONObject()
            .put("type", "alive")
            .put("time", list)
            .toString()
        val bt = content.toByteArray(StandardCharsets.UTF_8)
        // The capacity is exactly two longs plus the JSON bytes, so the three puts fill it.
        val buf = ByteBuffer.allocate(bt.size + Long.SIZE_BYTES * 2)
        body = buf
        body.putLong(send)
        body.putLong(recv)
        body.put(bt)
    }
}
