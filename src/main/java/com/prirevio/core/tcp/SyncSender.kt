/*
 * Builds a sync request whose 8-byte body is the application's sync key, or newKey when it is
 * below three quarters of that key; newKey is then also saved.
 */
package com.prirevio.core.tcp

import com.prirevio.core.MyApplication
import com.prirevio.core.util.Preference

class SyncSender(cmd: Byte, newKey: Long? = null) : DefaultSender() {
    init {
        this.cmd = cmd
        MyApplication.self?.let {
            var saveKey = it.sync_key
            newKey?.let { k ->
                if (k < it.sync_key * 3 / 4) {
                    saveKey = k
                    Preference.putKey(it.chat_id, saveKey)
                }
            }
            MyApplication.addLog("cmd:${cmd.toInt()} key=$saveKey")
            body.putLong(saveKey)
        }
    }
}
