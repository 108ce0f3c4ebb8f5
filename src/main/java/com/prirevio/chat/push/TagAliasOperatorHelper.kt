/*
 * Keeps one shared helper that records each tag or alias request under its sequence number before
 * asking JPush. It clears the record when a result for that sequence is reported. The result
 * methods differ only in what they log.
 */
package com.prirevio.chat.push

import android.content.Context
import android.util.Log
import android.util.SparseArray

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage

/**
 * Sends JPush tag and alias requests and matches their results, which JReceiver passes on, to the
 * request by its sequence number.
 */
class TagAliasOperatorHelper private constructor() {
    class TagAliasBean {
        var action: Int = 0
        var aliasAction: Boolean = false
    }

    // Requests sent and not answered yet, by sequence number.
    val pending = SparseArray<TagAliasBean>()

    /**
     * Every bean is recorded, but only an alias get is sent to JPush. Any other action stays in
     * pending with no request behind it.
     */
    fun handleAction(context: Context, sequence: Int, bean: TagAliasBean) {
        pending.put(sequence, bean)
        if (bean.action == ACTION_GET && bean.aliasAction) {
            JPushInterface.getAlias(context, sequence)
        }
    }

    fun onTagOperatorResult(context: Context, message: JPushMessage) = done("tags ${message.tags}", message)

    fun onCheckTagOperatorResult(context: Context, message: JPushMessage) = done("tag ${message.checkTag}", message)

    fun onAliasOperatorResult(context: Context, message: JPushMessage) = done("alias ${message.alias}", message)

    fun onMobileNumberOperatorResult(context: Context, message: JPushMessage) = done("mobile number", message)

    private fun done(what: String, message: JPushMessage) {
        // Removing a sequence that was never stored does nothing.
        pending.remove(message.sequence)
        Log.d("TagAliasOperatorHelper", "$what, sequence ${message.sequence}, error ${message.errorCode}")
    }

    companion object {
        const val ACTION_GET = 5
        /**
         * A mutable counter for callers; nothing in this class changes it.
         */
        var sequence = 1
        private val instance = TagAliasOperatorHelper()

        fun getInstance() = instance
    }
}
