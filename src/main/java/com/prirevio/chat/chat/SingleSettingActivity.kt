/*
 * Shows the settings screen for a one-to-one chat with the contact identified by agentStr. From
 * here the user can open the friend page, start a group, toggle do-not-disturb and pinning, and
 * clear the chat history. The friend record is read from the local database in onResume, and the
 * toggles and the clear action are bound only when that record exists. Network updates go through
 * HttpRetro and HttpEngine, the pin flag is kept in Preference, and clearing the history is
 * reported back to the caller through the activity result.
 */
package com.prirevio.chat.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.prirevio.chat.R
import com.prirevio.chat.history.AddGroupActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.Preference

class SingleSettingActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_single_setting
    }

    override fun initData(bundle: Bundle?) {

    }

    /*
    * 初始化组件
    */
    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<FrameLayout>(R.id.flFriend).setOnClickListener {
            // Requests the friend by agentStr and opens the page chosen by goPageByRelation with
            // relation "5"; agentStr!! throws if it is null.
            HttpRetro.req(
                HttpRetro.api.friend(agentStr!!)) {
                ActivityUtils.goPageByRelation(mContext!!, it.data, "5")
            }
        }

        findViewById<FrameLayout>(R.id.flAdd).setOnClickListener {
            // Passes the current contact's id as a one-element list, with 0 when agentStr is null;
            // a non-numeric agentStr makes toInt throw.
            startActivity(Intent(mContext, AddGroupActivity::class.java).putIntegerArrayListExtra("existList",
                arrayListOf(agentStr?.toInt() ?: 0)))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume, so the views and listeners below are refreshed and rebound
        // each time the screen returns.
        val friendModel = CommonSQL.getInstance(mContext!!).loadFriend(agentStr?.toInt() ?: 0)
        if (friendModel != null) {
            GlideLoader.loadRound(mContext, friendModel.avatar, findViewById(R.id.ivAvatar))
            findViewById<TextView>(R.id.tvNick).text = friendModel.newName
            findViewById<ImageView>(R.id.ivOn).isSelected = friendModel.message_disturb == 1

            findViewById<ImageView>(R.id.ivOn).setOnClickListener {
                // Sends the opposite of the shown state: an unselected icon sends "1" and a
                // selected one sends "0".
                val value = if (!findViewById<ImageView>(R.id.ivOn).isSelected) "1" else "0"
                HttpEngine.updateFriend(mContext!!, agentStr?.toInt() ?: 0, "message_disturb", value, findViewById(R.id.ivOn)) {
                    // The icon is flipped only inside this callback, not before the request is
                    // made.
                    findViewById<ImageView>(R.id.ivOn).isSelected = !findViewById<ImageView>(R.id.ivOn).isSelected
                }
            }

            val key = "top-single-" + friendModel.userModelId
            val agent = agentStr!!
            // Shows the chat as pinned when the stored value for this key contains the agent
            // string.
            findViewById<ImageView>(R.id.ivTop).isSelected =  Preference.getChatTop(key)?.contains(agent) == true

            findViewById<ImageView>(R.id.ivTop).setOnClickListener {
                Preference.editChatTop(key, agent)
                // Flips the icon locally instead of reading the preference back.
                findViewById<ImageView>(R.id.ivTop).isSelected = !findViewById<ImageView>(R.id.ivTop).isSelected
                Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show()
            }

            findViewById<TextView>(R.id.tvChat).setOnClickListener {
                CustomDialog.showTipTwoDialog(mContext!!, "是否确认删除", "此操作将清空与该用户的所有聊天记录") { dialog, view ->
                    if (view.id == R.id.tv_dialog_pos) {
                        val chatSQL = CommonSQL.getInstance(mContext!!)
                        chatSQL.deleteByTarget(agentStr?.toInt() ?: 0, 4)
                        dialog.dismiss()
                        Toast.makeText(mContext, "已清除" , Toast.LENGTH_SHORT).show()
                        // RESULT_OK lets the launching screen know the history was cleared.
                        setResult(RESULT_OK)
                    }
                }
            }
        }
    }

    override fun doBusiness() {

    }
}
