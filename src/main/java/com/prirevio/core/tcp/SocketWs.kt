/*
 * Owns one socket connection to port 23000 on the host from the saved connect info, held in
 * companion fields shared across instances. connect swaps in a fresh adapter whose listener reacts
 * to codes 200, 400 and 407, then installs the 12-byte header reader and the options before
 * connecting. sendMessage pairs a chat packet with a timeout entry in the adapter's write map;
 * sendNormal sends without tracking. listen and onVoip route incoming events.
 */
package com.prirevio.core.tcp

import android.app.Application
import android.util.Log
import com.xuhao.didi.core.protocol.IReaderProtocol
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager
import com.prirevio.core.MyApplication
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.util.DeviceIDUtils
import com.prirevio.core.util.Preference
import java.nio.ByteBuffer
import java.nio.ByteOrder

class SocketWs(
    val app: Application
) {


    fun connect(callback: ((Int) -> Unit)? = null) {

        // Only the part before the first colon is used; any port in the saved value is replaced by
        // 23000.
        val address = Preference.connectInfo.split(":")[0]
        manager = OkSocket.open(ConnectionInfo(address, 23000))
        manager?.apply {

            // The previous adapter is unregistered before a new one is made, so events are not
            // delivered twice.
            adapter?.let {
                unRegisterReceiver(it)
                adapter = null
            }

            adapter = TCPActionAdapter(this@apply, object : OnTcpConnectListener {
                // Read once when the listener is built; a 407 refresh overwrites it.
                override var token = MyApplication.self?.chat_token ?: ""
                private val device = DeviceIDUtils.getDeviceId(app)
                override fun getDevice(): String = device

                override fun onConnect(code: Int, state: String) {
                    Log.d("onTcpConnectListener", "code: $code, state: $state")
                    // Other codes are only logged, and the caller's callback sees just these
                    // three.
                    if (!listOf(200, 400, 407).contains(code))
                        return
                    callback?.invoke(code)
                    when (code) {
                        200 -> {
                            // With no caller callback, a successful connect starts a sync with cmd
                            // 26 and the stored key.
                            if (callback == null) {
                                sendNormal(
                                    SyncSender(
                                        26.toByte(), Preference.getKey()
                                    )
                                )
                            }
                        }

                        400 -> {
                            // Retries after 5 seconds on a separate thread so the socket callback
                            // is not blocked by the sleep.
                            Thread {
                                Thread.sleep(5000)
                                this@apply.connect()
                            }.start()
                        }

                        407 -> {
                            // Fetches a new token, stores it in the listener, the database and the
                            // application object, and then reconnects.
                            HttpRetro.req(HttpRetro.api.force(), success = { bean ->
                                token = bean.data.token
                                CommonSQL.getInstance(app)
                                    .updateParam("chat_token", bean.data.token)
                                MyApplication.self?.chat_token = bean.data.token
                                this@apply.connect()
                            })
                        }
                    }
                }
            }) { str ->
                voip?.invoke(str)
            }.also {
                // Attaches any listener set earlier through listen, so it survives reconnects.
                it.listener = onTcpGlobalListener
            }
            registerReceiver(adapter)
            // Pulse every 30 seconds with 5 lost pulse feeds allowed, a 30-second connect timeout,
            // a 10 MB read cap and 100 KB read and write chunks.
            val okOptions = OkSocketOptions.Builder(option)
                .setReaderProtocol(reader)
                .setPulseFrequency(30 * 1000)
                .setPulseFeedLoseTimes(5)
                .setConnectTimeoutSecond(30).setMaxReadDataMB(10)
                .setReadPackageBytes(100 * 1024)
                .setWritePackageBytes(100 * 1024)
                .build()
            option(okOptions)
        }?.connect()
    }

    /**
     * Clears the shared fields, so sendMessage reports 504 until connect runs again.
     */
    fun disconnect() {
        manager?.unRegisterReceiver(adapter)
        manager?.disconnect()
        manager = null
        adapter = null
    }

    fun sendMessage(sender: ChatSender, callback: OnTcpWriteListener) {
        // With no manager the request fails at once with 504, the same code a timeout gives.
        if (manager == null) {
            callback.onWrite(504)
            return
        }
        // Keyed by the packet's sequence number, so each send gets its own timer and map entry.
        val name = "Request-${sender.incSeq}"
        // No timeout is set while no adapter exists. The reply's entry is registered before the
        // packet goes out, so a fast reply finds it.
        adapter?.writeBuffer?.let {
            RequestTimeoutTask(name, sender.queryMessageId, callback, it).start()
        }
        manager?.send(sender)
    }

    fun sendNormal(sender: DefaultSender) {
        // The packet is dropped silently when no manager exists.
        manager ?: return
        manager?.send(sender)
    }

    fun listen(callback: OnTcpGlobalListener) {
        onTcpGlobalListener = callback
        // Also stored, so an adapter made by a later connect receives it.
        adapter?.listener = callback
    }

    private var voip: ((String) -> Unit)? = null
    fun onVoip(voip: (String) -> Unit) {
        this.voip = voip
    }

    fun isConnecting() = manager?.isConnect ?: false

    companion object {
        /**
         * Companion fields, so every SocketWs instance shares one manager, adapter and global
         * listener.
         */
        private var manager: IConnectionManager? = null
        private var adapter: TCPActionAdapter? = null
        private var onTcpGlobalListener: OnTcpGlobalListener? = null
        /**
         * Frames incoming data with the 12-byte header that DefaultSender.parse writes. The body
         * length is its first int, so header bytes 00 00 00 4A in big-endian order give 74. A
         * missing header or byte order gives 0.
         */
        private val reader = object : IReaderProtocol {
            override fun getBodyLength(header: ByteArray?, byteOrder: ByteOrder?): Int {
                byteOrder ?: return 0
                header ?: return 0
                return ByteBuffer.wrap(header, 0, 4).order(byteOrder).getInt(0)
            }

            override fun getHeaderLength(): Int {
                return 12
            }
        }
    }
}
