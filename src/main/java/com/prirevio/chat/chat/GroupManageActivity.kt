/*
 * Shows the settings screen for one group, identified by agentStr, and lets the user switch member
 * invitations on or off. Each resume fetches the group from the server, stores it locally and
 * shows its is_invite flag through the toggle and the member row's visibility. The toggle's click
 * handler is bound again on every fetch and keeps its own isInvite copy. After the server accepts
 * a change, the handler updates the local row, fetches the group again and sends an info
 * notification over the chat socket for each entry the server returned.
 */
package com.prirevio.chat.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageType
import com.prirevio.core.tcp.ChatSender
import com.prirevio.core.tcp.OnTcpWriteListener
import kotlinx.android.synthetic.main.activity_group_manage.*
import org.json.JSONObject

class GroupManageActivity : BaseActivity() {

    override fun initData(bundle: Bundle?) {
        setStatusBarColor()
    }

    override fun doBusiness() {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener {
            onBackPressed();
        }

        llMember.setOnClickListener {
            // Both rows pass the same agentStr under the same extra key, so the opened screens
            // work on this group.
            startActivity(Intent(mContext, GroupInviteActivity::class.java).putExtra("activity_intent_single_data", agentStr));
        }

        llTurn.setOnClickListener {
            startActivity(Intent(mContext, GroupTurnActivity::class.java).putExtra("activity_intent_single_data", agentStr));
        }
    }

    /**
     * The toggle's selected state and the invite row's visibility always change together, so the
     * row is visible only while invitations are on.
     */
    fun status(isInvite: Boolean) {
        if (isInvite) {
            ivOn.isSelected = true
            llMember.visibility = View.VISIBLE
        } else {
            ivOn.isSelected = false
            llMember.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // agentStr!! throws if the screen was opened without a group id.
        HttpRetro.req(HttpRetro.api.group(agentStr!!, "")) {
            val item = it.data
            if (item != null) {
                CommonSQL.getInstance(mContext!!).insertGroup(item)
                // Only the value 1 counts as enabled. This var is captured by the click handler
                // below and tracks the state across clicks.
                var isInvite = item.is_invite == 1
                status(isInvite)

                ivOn.setOnClickListener {
                    // Sends the opposite of the current state, e.g. isInvite true sends 0.
                    HttpRetro.req(
                        HttpRetro.api.groupInvite(item.chat_group_id.toString(), if (!isInvite) 1 else 0)
                    ) {
                        CommonSQL.getInstance(mContext!!).updateGroup(item.chat_group_id, "is_invite", if (isInvite) "0" else "1")
                        // Flipped only after the server replies, so the next click requests the
                        // reverse change.
                        isInvite = !isInvite
                        status(isInvite)
                        // This second fetch only refreshes the local copy and does not call
                        // status.
                        HttpRetro.req(HttpRetro.api.group(agentStr!!, "")) {
                            val item = it.data
                            if (item != null) {
                                CommonSQL.getInstance(mContext!!).insertGroup(item)
                            }
                            null
                        }
                        // Here it is the invite response. Each entry becomes an InfoNtf message
                        // for this group, which is sent only when createSendMessage returns
                        // non-null.
                        it.data?.forEach {
                            CommonSQL.getInstance(mContext!!).createSendMessage(
                                MessageType.InfoNtf,
                                JSONObject().putOpt("message", it).toString(),
                                item.chat_group_id,
                                8
                            )?.let {
                                MyApplication.socket?.sendMessage(ChatSender(it), object : OnTcpWriteListener {
                                    override fun onWrite(status: Int) {
                                    }

                                    // Links the write callback to the message that was just
                                    // created.
                                    override val messageId: Long = it.messageId
                                })
                            }
                        }
                        ""
                    }
                }

            }
            null
        }
    }

    override fun bindLayout(): Int = R.layout.activity_group_manage
}
