/*
 * Builds a read-receipt notification packet body: two chat ids, a seconds and a millisecond
 * timestamp, a command name prefixed by its length, and a JSON object carrying the message id.
 */
package com.prirevio.core.tcp

import com.prirevio.core.MyApplication
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import org.json.JSONException
import org.json.JSONObject
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

class AlreadySender @Throws(JSONException::class) constructor(message: MessageModel) : DefaultSender() {

    init {
        // Only cmd 4 fills a body; any other message keeps cmd 0 and the zero-filled 8-byte
        // default body.
        if (message.cmd == 4) {
            this.cmd = 4.toByte()
            val cmdName = MessageType.CmdNtf.rcName.toByteArray(StandardCharsets.UTF_8)
            val objName =
                JSONObject().putOpt("name", "AlreadyRead").putOpt("data", JSONObject().putOpt("msgId", message.messageId)).toString()
                    .toByteArray(StandardCharsets.UTF_8)
            // The 29 fixed bytes are two 8-byte ids, a 4-byte seconds stamp, an 8-byte millisecond
            // stamp and the 1-byte name length. For example, a 5-byte name and 40-byte JSON give
            // 74.
            body = ByteBuffer.allocate(29 + cmdName.size + objName.size)
            body.putLong(message.userModel.chat_id)
            body.putLong(message.friendModel.friend_chat_id)
            // One adjusted clock reading feeds both timestamp fields, so they agree.
            val stamp = System.currentTimeMillis() + MyApplication.delay
            body.putInt((stamp / 1000).toInt())
            body.putLong(stamp)
            body.put(cmdName.size.toByte())
            body.put(cmdName)
            body.put(objName)
        }
    }
}
