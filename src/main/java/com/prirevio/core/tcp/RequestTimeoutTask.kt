/*
 * Guards one request with a 10-second timer. A reply through the wrapper registered in the shared
 * map cancels the timer and forwards its code; a timeout cancels the timer and reports 504.
 */
package com.prirevio.core.tcp

import android.util.Log
import java.util.Timer
import java.util.TimerTask

class RequestTimeoutTask(
    private val name: String, private val msgId: Long, private val callback: OnTcpWriteListener,
    private val callbackList: MutableMap<String, OnTcpWriteListener>
) :
    TimerTask() {

    /**
     * Each request gets its own timer thread, named after it; cancel ends that thread.
     */
    private var timer = Timer(name)

    override fun run() {
        Log.d("RequestTimeoutTask", "TCP >>>sendMessage Time Out = $name ")
        timer.cancel()
        callback.onWrite(504)
    }

    /**
     * Call this once per instance, since a TimerTask can be scheduled only once.
     */
    fun start() {
        timer.schedule(this, 10 * 1000)

        callbackList[name] = object : OnTcpWriteListener {
            override val messageId: Long get() {
                return msgId
            }

            override fun onWrite(code: Int) {
                timer.cancel()
                callback.onWrite(code)
                Log.d("RequestTimeoutTask", "TCP >>>onWrite $code")
            }
        }
    }
}
