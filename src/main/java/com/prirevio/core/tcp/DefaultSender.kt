/*
 * Base for outgoing packets: a 12-byte header (body length, sequence, cmd, version 2, flag 1,
 * reserve 0) followed by a body that subclasses fill. parse joins the two and logs them as hex.
 */
package com.prirevio.core.tcp

import android.util.Log
import com.xuhao.didi.core.iocore.interfaces.ISendable
import com.prirevio.core.util.DataUtils
import java.nio.ByteBuffer

open class DefaultSender : ISendable {

    companion object {
        private var seq: Int = 0

        /**
         * Increments and then returns, so the first value is 1. PulseSender draws from this
         * counter too.
         */
        val increaseSequence: Int
            get() {
                seq += 1
                return seq
            }

        /**
         * Only the first 12 bytes of head are copied, so it must hold at least 12.
         */
        fun mergeHeadBody(head: ByteArray, body: ByteArray, dist: String = "recv"): ByteArray {
            val data = ByteArray(body.size + 12)
            System.arraycopy(head, 0, data, 0, 12)
            System.arraycopy(body, 0, data, 12, body.size)
            Log.d("DefaultSender", "TCP <<$dist>>data = ${DataUtils.bytes2hex(data)}")
            return data
        }
    }

    var cmd: Byte = 0
    private val version = 2.toByte()
    private val flag = 1.toByte()
    private var reserve = 0.toByte()
    /**
     * Taken once at construction, so parsing the same instance again reuses this number.
     */
    val incSeq = increaseSequence
    var body = ByteBuffer.allocate(8)!!

    override fun parse(): ByteArray {
        // Capacity is used, not position, so the whole allocated buffer is sent even if fewer
        // bytes were written.
        val headBody: Int = body.capacity()
        val buffer = ByteBuffer.allocate(12)
        buffer.putInt(headBody)
        buffer.putInt(incSeq)
        buffer.put(cmd)
        buffer.put(version)
        buffer.put(flag)
        buffer.put(reserve)
        return mergeHeadBody(buffer.array(), body.array(), "send")
    }
}
