/*
 * Marks an image message as failed on the UI thread: status becomes 504 and is saved to the
 * database, loading stops, and a failure toast appears.
 */
package com.prirevio.chat.chat

import android.widget.Toast

import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.base.BaseActivity

internal class ImgSendFailure(
    private val adapter: BaseChatAdapter,
    private val message: MessageModel
) : () -> Unit {
    override fun invoke() {
        adapter.mContext.runOnUiThread {
            message.status = 504
            CommonSQL
                .getInstance(adapter.mContext)
                .updateMessage(message)
            adapter.mContext.handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
            Toast.makeText(adapter.mContext, "发送失败", Toast.LENGTH_SHORT).show()
            // Replaces the row so the list shows the failed status just stored.
            adapter.insertOrReplaceItem(message)
        }
    }
}
