/*
 * Orders messages by ascending timeStamp; any element that is not a MessageModel makes the cast
 * throw.
 */
package com.prirevio.chat.chat

import com.prirevio.core.sql.MessageModel

import java.util.Comparator

class MessageTimeComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T) =
        ((p0 as MessageModel).timeStamp).compareTo(((p1 as MessageModel).timeStamp))


}
