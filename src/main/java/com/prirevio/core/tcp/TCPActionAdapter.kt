/*
 * Bridges socket library events to the app's listeners. Every connection lifecycle callback
 * reports a numeric code and text to connectListener. Each incoming frame is dispatched on the
 * command byte at index 8 of its head. On connect it sends a TokenSender frame, and handleAuth
 * either starts the heartbeat with PulseSender or disconnects. Acks resolve entries in
 * writeBuffer, message and sync frames go to listener, and voice frames are decoded and passed to
 * voip.
 */
package com.prirevio.core.tcp

import android.util.Log

import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

/**
 * Every use of manager is a safe call, so a null manager turns sends, pulses and disconnects into
 * no-ops while connectListener still gets every report.
 */
class TCPActionAdapter(
    private val manager: IConnectionManager?,
    private val connectListener: OnTcpConnectListener,
    private val voip: (String) -> Unit
) : SocketActionAdapter() {

    /**
     * Receives read frames, acks and sync notices; while it is null those frames are parsed and
     * then dropped.
     */
    var listener: OnTcpGlobalListener? = null

    /**
     * Pending write callbacks keyed as "Request-<seq>"; handleAck consumes an entry once, when a
     * matching ack arrives.
     */
    val writeBuffer: MutableMap<String, OnTcpWriteListener> = HashMap()

    override fun onSocketConnectionSuccess(info: ConnectionInfo?, action: String?) {
        super.onSocketConnectionSuccess(info, action)
        this.connectListener.onConnect(
            201, "TCP >>>onSocketConnectionSuccess:$action"
        )
        // Authentication needs both values; with either one empty, no token frame is sent and 404
        // follows the 201 above.
        if (connectListener.token.isNotEmpty() && connectListener.getDevice().isNotEmpty()) {
            // The heartbeat is not started here; only handleAuth starts it, on a status-0 reply.
            manager?.send(TokenSender(connectListener.token, connectListener.getDevice()))
            Log.d(
                "TCPActionAdapter",
                "TCP >>>onSocket Auth \n ip = ${info?.ip}"
            )
        } else {
            connectListener.onConnect(
                404, "TCP >>> token or device is null"
            )
        }
    }

    override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData?) {
        super.onSocketReadResponse(info, action, data)
        handleResponse(data)
    }

    override fun onSocketIOThreadShutdown(action: String?, e: Exception?) {
        super.onSocketIOThreadShutdown(action, e)
        this.connectListener.onConnect(
            201, "TCP >>>onSocketIOThreadShutdown:$action"
        )
    }

    override fun onPulseSend(info: ConnectionInfo?, data: IPulseSendable?) {
        super.onPulseSend(info, data)
        this.connectListener.onConnect(
            201, "TCP >>>onPulseSend:${data?.parse()}"
        )
    }

    override fun onSocketDisconnection(info: ConnectionInfo?, action: String?, e: Exception?) {
        super.onSocketDisconnection(info, action, e)
        this.connectListener.onConnect(
            201, "TCP >>>onSocketDisconnection:$action"
        )
    }

    override fun onSocketConnectionFailed(info: ConnectionInfo?, action: String?, e: Exception?) {
        super.onSocketConnectionFailed(info, action, e)
        this.connectListener.onConnect(
            400, "TCP >>>onSocketConnectionFailed:$action"
        )
    }

    override fun onSocketIOThreadStart(action: String?) {
        super.onSocketIOThreadStart(action)
        this.connectListener.onConnect(
            201,
            "TCP >>>onSocketIOThreadStart:$action"
        )
    }

    /**
     * The head must hold at least 9 bytes for the command read, which sits outside any try, as
     * does the pulse branch; every other command branch catches and prints its own exceptions.
     */
    private fun handleResponse(data: OriginalData?) {
        if (data == null) return
        val cmd = data.headBytes[8]
        if (cmd.toInt() == 14) {
            Log.d("TCPActionAdapter", "TCP >>> this is PULSE FEED DOG ")
            // Tells the library's pulse manager that a heartbeat reply arrived, which resets its
            // count of missed pulses.
            manager?.pulseManager?.feed()
        } else {
            DefaultSender.mergeHeadBody(data.headBytes, data.bodyBytes)
            // The first 8 body bytes as a big-endian long, used only by the sync branches; a body
            // shorter than 8 bytes throws here and leaves 0.
            val serialNum = try {
                ByteBuffer.wrap(data.bodyBytes).getLong(0)
            } catch (e: Exception) {
                0L
            }
            when (cmd.toInt()) {
                3 -> {
                    try {
                        handleAuth(data.bodyBytes)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                4 -> {
                    try {
                        listener?.onRead(data.headBytes, data.bodyBytes)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                5 -> {
                    try {
                        val buf = ByteBuffer.wrap(data.bodyBytes)
                        handleAck(buf)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                7 -> {
                    try {
                        Log.d(
                            "TCPActionAdapter", "TCP >>> this is MSG_GROUP_NOTIFICATION "
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                64 -> {  //VOIP
                    try {
                        handleVoipMessage(data)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                8 -> {  //给客户端使用离线推送消息
                    try {
                        val bf = data.bodyBytes
                        // Body bytes 16 to 19 hold a timestamp in seconds. For example, a time
                        // 1000 seconds old is forwarded and one 700000 seconds old is dropped. A
                        // body shorter than 20 bytes throws into the catch below.
                        val time = ByteBuffer.wrap(bf).getInt(16)
                        val now = System.currentTimeMillis() / 1000
                        if (now - time < 604800) {  //过了7天的时间戳就别发送 secs
                            listener?.onRead(data.headBytes, bf)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                27 -> {  //同步开始
                    try {
                        Log.d(
                            "TCPActionAdapter",
                            "TCP >>> this is MSG_SYNC_BEGIN $serialNum"
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                28 -> { //同步结束
                    try {
                        listener?.onSyncEnd(serialNum)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                29 -> { //通知对方进行同步
                    try {
                        listener?.onNotify(serialNum)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                37 -> {
                    try {
                        Log.d(
                            "TCPActionAdapter",
                            "TCP >>> this is MSG_METADATA "
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                else -> {

                }
            }
        }
    }

    /**
     * The status is the body's first int. Status 0 reports 200 and sets PulseSender before pulse()
     * starts sending it. Any other value disconnects first and then reports 407.
     */
    private fun handleAuth(state: ByteArray) {
        val s = ByteBuffer.wrap(state).getInt(0)
        if (s == 0) {
            connectListener.onConnect(
                200, "TCP >>>auth check success"
            )
            //认证成功，开始心跳
            manager?.pulseManager?.setPulseSendable(PulseSender())?.pulse()
        } else {
            manager?.disconnect()
            connectListener.onConnect(
                407, "TCP >>>auth check error"
            )
        }
    }

    /**
     * The body holds an int sequence at offset 0 and a status byte at 4. The reported code is
     * status + 200, so status 3 gives 203. The entry is removed after both callbacks, so a
     * repeated ack for the same seq does nothing.
     */
    private fun handleAck(bodyBuffer: ByteBuffer) {
        val seq = bodyBuffer.getInt(0)
        val status = bodyBuffer.get(4).toInt()
        val k = "Request-$seq"
        if (writeBuffer.keys.contains(k)) {
            val code = status + 200
            writeBuffer[k]?.onWrite(code)
            val messageId = writeBuffer[k]?.messageId
            listener?.onAck(messageId, code)
            writeBuffer.remove(k)
        }
    }

    /**
     * The body holds a sender long at 0, a receiver long at 8 and UTF-8 content from 16. The
     * content length is the head's first int minus 16, so a head value of 40 gives 24 bytes and
     * needs a body of at least 40 bytes.
     */
    private fun handleVoipMessage(data: OriginalData) {
        val bodyBuffer = ByteBuffer.wrap(data.bodyBytes)
        val headBuffer = ByteBuffer.wrap(data.headBytes)
        val sender = bodyBuffer.getLong(0)  //发送者
        val receiver = bodyBuffer.getLong(8) //收取者
        val length = headBuffer.getInt(0) - Int.SIZE_BYTES * 4 //内容长度
        // A negative length or one running past the body throws; the command-64 catch in
        // handleResponse prints it, and voip is not called.
        if (length < 0 || length > data.bodyBytes.size - 16) {
            throw IndexOutOfBoundsException("VOIP content length $length out of range")
        }
        val content = ByteArray(length)  //回复的内容
        for (i in 0 until length) {
            content[i] = bodyBuffer.get(16 + i)
        }
        val contentStr = String(content, StandardCharsets.UTF_8)
        Log.d(
            "firstDelay",
            " sender${sender} receiver${receiver} contentStr${contentStr}"
        )
        voip(contentStr)
    }
}
