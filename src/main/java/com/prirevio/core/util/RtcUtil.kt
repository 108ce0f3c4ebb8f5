/*
 * Remembers call message ids so each id is accepted once, until clear empties the list.
 */
package com.prirevio.core.util

object RtcUtil {

    private var mCallMessageIdList: MutableList<Long> = mutableListOf()

    fun addCallMessageId(messageId: Long): Boolean {
        return if (mCallMessageIdList.contains(messageId)) {
            false
        } else {
            mCallMessageIdList.add(messageId)
            true
        }
    }

    fun removeCallMessageId() {
        mCallMessageIdList.clear()
    }

}
