/*
 * Reports a write result code, such as 504 on timeout, for one message id.
 */
package com.prirevio.core.tcp

interface OnTcpWriteListener {
    val messageId: Long
    fun onWrite(code: Int)
}
