package com.prirevio.core.tcp

/**
 * Pairs a pending send with its message id and result code.
 */
interface OnTcpWriteListener {
    fun getMessageId(): Long
    fun onWrite(code: Int)
}
