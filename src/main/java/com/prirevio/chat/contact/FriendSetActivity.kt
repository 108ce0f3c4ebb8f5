/*
 * A friend-settings screen that shows one friend's alias, starred flag and the flag bound to
 * ivRead, and offers delete, report, rename and share-card actions. Each resume fetches the friend
 * record for agentStr, and every handler that needs that data is bound inside the fetch callback.
 * Flag toggles go to the server first, and the icon flips only in the update callback. Deleting
 * calls the server, then removes the local friend row and closes the screen.
 */
package com.prirevio.chat.contact

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prirevio.chat.R
import com.prirevio.chat.launch.MessageForwardActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageType
import com.prirevio.core.util.CustomDialog
import kotlinx.android.synthetic.main.activity_friend_set.*
import org.json.JSONObject

class FriendSetActivity : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_friend_set
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener {
            onBackPressed()
        }
        tvLogout.setOnClickListener {
            // Only the tv_dialog_pos id is handled, so any other button id in the dialog falls
            // through the when with no action here.
            CustomDialog.showTipTwoDialog(mContext!!, "是否确认删除", "该好友(包括聊天资料)将从你的列表中删除") { alertDialog, view ->
                when (view.id) {
                    R.id.tv_dialog_pos -> {
                        HttpRetro.req(HttpRetro.api.delFriend(agentStr ?: ""), null, tvLogout) {
                            // The local friend row is dropped only after the server call's
                            // callback runs, so the local list is not trimmed on its own before
                            // the request is made.
                            CommonSQL.getInstance(mContext!!).dropFriend(agentStr)
                            alertDialog.dismiss()
                            finish()
                            ""
                        }
                    }
                }
            }
        }
    }

    override fun doBusiness() {

    }

    private fun report() {
        val dialog = BottomSheetDialog(mContext!!)
        dialog.setContentView(R.layout.dialog_bottom_report)
        dialog.show()
        // Making the sheet container transparent lets the background defined in
        // dialog_bottom_report show through instead of the default sheet background.
        dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
        dialog.delegate.findViewById<View>(R.id.tvReport1)?.setOnClickListener {
            reportIndex(1, dialog)
        }
        dialog.delegate.findViewById<View>(R.id.tvReport2)?.setOnClickListener {
            reportIndex(2, dialog)
        }
        dialog.delegate.findViewById<View>(R.id.tvReport3)?.setOnClickListener {
            reportIndex(3, dialog)
        }
        dialog.delegate.findViewById<View>(R.id.tvReport4)?.setOnClickListener {
            reportIndex(4, dialog)
        }
        dialog.delegate.findViewById<View>(R.id.tvReport5)?.setOnClickListener {
            reportIndex(5, dialog)
        }
        dialog.delegate.findViewById<View>(R.id.tvCancel)?.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Shows a toast and closes the sheet for any index; i is not read.
     */
    private fun reportIndex(i: Int, dialog: BottomSheetDialog) {
        Toast.makeText(mContext!!, "举报成功", Toast.LENGTH_SHORT).show()
        dialog.dismiss()
    }

    /**
     * Fetching in onResume rather than once means a rename saved in AliasChangeActivity appears
     * when the user returns.
     */
    override fun onResume() {
        super.onResume()
        HttpRetro.req(HttpRetro.api.friend(agentStr ?: "")) {
            // newName fills tvAlias, and the rename and report screens later read that text back.
            tvAlias.text = it.data.newName
            // A flag value of 1 selects the icon, and any other value leaves it unselected.
            ivCollect.isSelected = it.data.is_collect == 1
            ivRead.isSelected = it.data.is_back == 1
            llRemark.setOnClickListener {
                startActivity(Intent(mContext!!, AliasChangeActivity::class.java).putExtra("activity_intent_single_data", agentStr).putExtra("alias", tvAlias.text.toString()))
            }
            tvReport.setOnClickListener {
                val intent = Intent(mContext, ReportOptionActivity::class.java)
                intent.putExtra("friendId", agentStr)
                intent.putExtra("nickName", tvAlias.text.toString())
                startActivity(intent)
            }
            // The lambda's own argument is ignored so that `it` still refers to the fetched
            // response captured when these listeners were bound.
            llCard.setOnClickListener { _ ->
                val child = JSONObject()
                child.put("friend_id", it.data.friend_id)
                child.put("friend_chat_id", it.data.friend_chat_id)
                child.put("sign", it.data.sign)
                child.put("sex", it.data.sex)
                child.put("display_phone", it.data.display_phone)
                child.put("nickname", it.data.nickname)
                child.put("avatar", it.data.avatar)
                val jsonObj = JSONObject()
                jsonObj.put("data", child)
                // The card is sent as {"data": {...}} with the CardMsg type name, and this screen
                // is then closed.
                startActivity(Intent(mContext!!, MessageForwardActivity::class.java).putExtra("content", jsonObj.toString()).putExtra("objName", MessageType.CardMsg.rcName))
                onBackPressed()
            }
            ivCollect.setOnClickListener {
                // The requested value is the opposite of the current state: a selected icon sends
                // "0", an unselected one sends "1".
                val value = if (ivCollect.isSelected) "0" else "1"
                // A null agentStr sends 0 as the friend id, and the icon flips only once the
                // update callback runs.
                HttpEngine.updateFriend(mContext!!, agentStr?.toInt() ?: 0, "is_collect", value, ivCollect) {
                    ivCollect.isSelected = !ivCollect.isSelected
                }
            }
            ivRead.setOnClickListener {
                val value = if (ivRead.isSelected) "0" else "1"
                HttpEngine.updateFriend(mContext!!, agentStr?.toInt() ?: 0, "is_back", value, ivRead) {
                    ivRead.isSelected = !ivRead.isSelected
                }
            }
        }
    }

    override fun initData(bundle: Bundle?) {
    }
}
