package com.prirevio.chat.chat

import com.prirevio.core.sql.MessageModel

/** No-op message callback used by BaseChatAdapter.showTextAndAvatar. */
internal object BaseChatAdapterTextAvatarLambda : (MessageModel) -> Unit {
    /**
     * Discards the message; callers that need no reaction to a text or avatar tap pass this shared
     * instance.
     */
    override fun invoke(it: MessageModel) {
    }
}
