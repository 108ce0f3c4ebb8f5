/*
 * Creates an outgoing message in the database from a type and JSON payload, then picks a send
 * path. An image whose imageUri is "none" goes through image upload. A file or sight message whose
 * path does not start with http goes through file upload under that key. Everything else is sent
 * directly, and the new message is then shown in the list on the UI thread.
 */
package com.prirevio.chat.chat

import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType

import org.json.JSONObject

internal class SendMessageTask(
    private val adapter: BaseChatAdapter,
    private val type: MessageType,
    private val data: JSONObject,
    private val msgId: Long?,
    private val handle: (MessageModel) -> Unit
) : Runnable {
    override fun run() {
        val message = CommonSQL
            .getInstance(adapter.mContext)
            .createSendMessage(type, data.toString(), adapter.target, adapter.modelCmd, msgId)
        // A null result from createSendMessage means nothing is sent or shown.
        message?.let {


            when {
                // getString throws if the key is absent, so these payloads must carry it.
                type == MessageType.ImgMsg && data.getString("imageUri") == "none" -> {
                    adapter.handleSendImg(it) { handle(message) }
                }
                type == MessageType.FileMsg ->//处理发送文件
                    if (!(data.getString("fileUrl").startsWith("http"))) {
                        adapter.handleSendFile(it, "fileUrl") { handle(message) }
                    } else adapter.handleSendNormal(it) { handle(message) }

                type == MessageType.SightMsg ->//处理发送文件
                    if (!(data.getString("sightUrl").startsWith("http"))) {
                        adapter.handleSendFile(it, "sightUrl") { handle(message) }
                    } else adapter.handleSendNormal(it) { handle(message) }
                else -> adapter.handleSendNormal(it) { handle(message) }
            }

            adapter.mContext.runOnUiThread { adapter.insertOrReplaceItem(message) }
        }
    }
}
