/*
 * Receives raw header and body reads, acks with a message id and code, and sync-key events.
 */
package com.prirevio.core.tcp

import org.json.JSONException

interface OnTcpGlobalListener {
    @Throws(InterruptedException::class, JSONException::class)
    fun onSyncEnd(syncKey: Long)
    fun onRead(head: ByteArray, body: ByteArray)
    fun onAck(messageId: Long?, code: Int)
    fun onNotify(syncKey: Long)
}
