/*
 * Runs once an uploaded file's URL arrives: it writes the URL into the message JSON under the
 * given key, stores that JSON as the message content, then sends the message normally.
 */
package com.prirevio.chat.chat

import com.prirevio.core.sql.MessageModel

import org.json.JSONObject

internal class FileUrlReady(
    private val adapter: BaseChatAdapter,
    private val json: JSONObject,
    private val key: String,
    private val message: MessageModel,
    private val handle: (MessageModel) -> Unit
) : (String) -> Unit {
    override fun invoke(url: String) {
        json.put(key, url)
        message.content = json.toString()
        adapter.handleSendNormal(message) { handle(message) }
    }
}
