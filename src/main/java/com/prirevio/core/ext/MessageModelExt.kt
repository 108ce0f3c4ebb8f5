/*
 * Finds a message's index in a list by messageId, returning the first match, or -1 for a null list
 * or no match; the two functions differ only in taking mutable or read-only lists.
 */
package com.prirevio.core.ext

import com.prirevio.core.sql.MessageModel

fun MessageModel.indexOf(data:MutableList<MessageModel>?):Int{
    var index = -1;
    data?.let {
        for (i in it.indices){
            if (messageId==it[i].messageId){
                index = i
                break
            }
        }
    }
    return index;
}
fun MessageModel.indexOff(data:List<MessageModel>?):Int{
    var index = -1;
    data?.let {
        for (i in it.indices){
            if (messageId==it[i].messageId){
                index = i
                break
            }
        }
    }
    return index;
}
