/*
 * Lists a group's members so the user can pick one to take over as group owner. Pressing the
 * search action on the edit field runs doBusiness, which fetches the members, stores each one in
 * the local database, drops the current user, sorts and filters them, and binds them to the list.
 * Tapping a member opens a confirmation dialog. Confirming sends the transfer request, then opens
 * GroupChatActivity with the returned data and closes this screen.
 */
package com.prirevio.chat.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.DataUtils

class GroupTurnActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_group_turn
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.rv_chat).layoutManager=LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        findViewById<EditText>(R.id.etChat).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doBusiness()
            }
            // The keyboard is hidden after any editor action, not only search, and returning false
            // leaves the event unconsumed.
            val imm = getMContext()?.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager?
            imm?.hideSoftInputFromWindow(
                findViewById<EditText>(R.id.etChat).windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            false
        }
    }

    override fun doBusiness() {
        val api=HttpRetro.api
        // Every returned member is cached, including the current user and names not matching the
        // search text, before the list is narrowed.
        HttpRetro.req(api.groupMember(agentStr?:"","1")) {
            it.data?.forEach { data ->
                com.prirevio.core.sql.CommonSQL.getInstance(getMContext()!!)
                    .insertMember(agentStr?.toInt()?:0,data)
            }
            // Exclude the current user, sort by initial, then keep names matching the search text
            val list=it.data?.filter { bean -> bean.is_me!=1 }
                ?.sortedWith { t1, t2 ->
                    DataUtils.firstChat(t1.newName)!!.toCharArray()[0].compareTo(DataUtils.firstChat(t2.newName)!!.toCharArray()[0])
                }?.filter { beans ->
                    beans.newName.contains(findViewById<EditText>(R.id.etChat).text.toString().trim())
                }
            // The callback index is a position in the filtered, sorted list, so list[index] is the
            // member the user tapped.
            findViewById<RecyclerView>(R.id.rv_chat).adapter=GroupAtAdapter(getMContext()!!, list){index->
                CustomDialog.showTipTwoDialog(
                    getMContext()!!, "是否确认转让群主", "将群主转让给${list!![index].nickname}后，你将自动放弃群主身份"
                ) { dialog, v ->
                    dialog.dismiss()
                    when (v.id) {
                        R.id.tv_dialog_pos -> {
                            // Only the positive button sends the transfer, with the chosen
                            // member's friend_id; any other button just dismisses the dialog.
                            HttpRetro.req(api.groupAdmin(agentStr?:"",list!![index].friend_id)){
                                val intent = Intent(getMContext(), GroupChatActivity::class.java)
                                intent.putExtra("tips", it.data?.toTypedArray())
                                intent.putExtra(
                                    "activity_intent_single_data",
                                    agentStr
                                )
                                startActivity(intent)
                                // Finishing removes this screen, so Back from the group chat does
                                // not return to the picker.
                                finish()
                                ""
                            }

                        }
                    }
                }
            }
            null
        }
    }
}
