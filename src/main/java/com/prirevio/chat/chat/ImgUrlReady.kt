/*
 * Runs once an image upload yields its URL: it stores the URL as imageUri in the message JSON,
 * replaces the message content and sends the message normally.
 */
package com.prirevio.chat.chat

import com.prirevio.core.sql.MessageModel

import org.json.JSONObject

internal class ImgUrlReady(

    private val adapter: BaseChatAdapter,
    private val json: JSONObject,
    private val message: MessageModel,
    private val handle: (MessageModel) -> Unit
) : (String) -> Unit {
    override fun invoke(url: String) {
        json.put("imageUri", url)
        message.content = json.toString()
        adapter.handleSendNormal(message) { handle(message) }
    }
}
