/*
 * Supplies the token and device string and receives connection result codes.
 */
package com.prirevio.core.tcp

interface OnTcpConnectListener {
    var token: String
    fun onConnect(code: Int, state: String)
    fun getDevice(): String
}
