/*
 * Finds a history entry's position in a set by matching both targetId and message cmd; -1
 * otherwise.
 */
package com.prirevio.core.ext

import com.prirevio.core.sql.HistoryModel

fun HistoryModel.indexOf(data:Set<HistoryModel>?):Int{
    var index = -1;
    data?.let {
        for (i in 0 until it.size){
            if (targetId==it.elementAt(i).targetId && messageModel.cmd == it.elementAt(i).messageModel.cmd){
                index = i
                break
            }
        }
    }
    return index;
}
