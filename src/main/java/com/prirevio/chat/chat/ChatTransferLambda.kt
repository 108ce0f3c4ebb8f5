/*
 * Sends a transfer message 200 ms after being invoked, with content, state and order taken from
 * the TransferBean's data. It then stores the order number on the saved message record.
 */
package com.prirevio.chat.chat

import com.prirevio.core.bean.TransferBean
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageType

/**
 * 转账
 */
class ChatTransferLambda(private val activity: BaseChatActivity): (TransferBean) -> Void?  {
    override fun invoke(transfer: TransferBean): Void? {
     // If handler is null, nothing is posted and no message is sent.
     activity.handler?.postDelayed({
         activity.mAdapter.sendMessage(
             MessageType.Transfer,
             activity.createJSON()
                 .put("content", transfer.data?.money)
                 .put("state", transfer.data?.type)
                 .put("order", transfer.data?.order_num)
                 .put("tag", "transfer")
         ) {
             // The stored message is reloaded by its id and orderNum is written back; when
             // loadMessage returns null, the update is skipped.
             CommonSQL.getInstance(activity.mContext!!).loadMessage(it.messageId)?.let { bean ->
                 bean.orderNum = transfer.data?.order_num
                 CommonSQL.getInstance(activity.mContext!!).updateMessage(bean)
             }
         }
     }, 200)
        // The declared Void? result carries no value, so null is returned.
        return null
    }
}
