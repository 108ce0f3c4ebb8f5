/*
 * Handles a failed file upload on the UI thread: it stops loading, stores status 504, shows a
 * failure toast and refreshes the message's row.
 */
package com.prirevio.chat.chat

import android.widget.Toast

import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.base.BaseActivity

internal class SendFileFailure(
    private val adapter: BaseChatAdapter,
    private val message: MessageModel
) : () -> Unit {
    override fun invoke() {
        adapter.mContext.runOnUiThread {
            adapter.mContext.handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
            message.status = 504
            // The status is set first so the saved row carries it.
            CommonSQL.getInstance(adapter.mContext).updateMessage(message)
            Toast.makeText(adapter.mContext, "发送失败", Toast.LENGTH_SHORT).show()
            adapter.insertOrReplaceItem(message)
        }
    }
}
