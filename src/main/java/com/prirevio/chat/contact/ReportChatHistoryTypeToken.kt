/*
 * Gives Gson the generic list-of-MessageModel type needed to deserialize chat history JSON.
 */
package com.prirevio.chat.contact

import com.google.gson.reflect.TypeToken
import com.prirevio.core.sql.MessageModel

class ReportChatHistoryTypeToken :
    TypeToken<List<MessageModel?>?>()
