/*
 * Shows and edits the settings of one chat group, whose id is the string agentStr. The screen
 * reads the group row from the local CommonSQL database on every onResume, so changes made in
 * child screens show when the user comes back. Toggles that the server stores send an update
 * request and change the view and the local row only inside that request's callback. Dissolve,
 * clear and quit each ask for confirmation in a two-button dialog, delete local records, and set
 * RESULT_OK for the caller. showMember then loads the member list into a five-column grid, with
 * extra cells for adding and removing members.
 */
package com.prirevio.chat.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.history.AddGroupActivity
import com.prirevio.chat.person.MyQrActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.GroupMember
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.Preference

class GroupSettingActivity : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_group_setting
    }

    override fun initData(bundle: Bundle?) {

    }

    /**
     * Wires only the controls that do not need the loaded group row; the controls that read row
     * fields get their listeners in onResume, once a row exists.
     */
    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor(resources.getColor(R.color.status_gray))
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        findViewById<LinearLayout>(R.id.llAllMember).setOnClickListener(View.OnClickListener {
            startActivity(
                Intent(
                    mContext,
                    GroupMemberActivity::class.java
                ).putExtra("activity_intent_single_data", agentStr)
            )
        })
        findViewById<LinearLayout>(R.id.llQr).setOnClickListener(View.OnClickListener {
            startActivity(
                Intent(
                    mContext,
                    MyQrActivity::class.java
                ).putExtra("activity_intent_single_data", agentStr)
            )
        })
        findViewById<LinearLayout>(R.id.llManage).setOnClickListener(View.OnClickListener {
            startActivity(
                Intent(
                    mContext,
                    GroupManageActivity::class.java
                ).putExtra("activity_intent_single_data", agentStr)
            )
        })

        findViewById<RecyclerView>(R.id.rvSelected).layoutManager =
            GridLayoutManager(mContext!!, 5, GridLayoutManager.VERTICAL, false)

        findViewById<ImageView>(R.id.ivDisturb).setOnClickListener(View.OnClickListener {
            // flag is the state being requested, the opposite of the current one. For example, a
            // selected icon sends "0", and after the callback the icon is deselected and
            // message_disturb is stored as "0". The other updateGroup fields are passed as empty
            // strings.
            val flag = if (findViewById<ImageView>(R.id.ivDisturb).isSelected) "0" else "1"
            HttpRetro.req(
                HttpRetro.api.updateGroup(agentStr!!, "", "", flag, ""),
                null,
                findViewById<ImageView>(R.id.ivDisturb),
                null
            ) {
                // Flipping isSelected here gives the same result as setting it from flag, because
                // flag was derived from the state before the click.
                findViewById<ImageView>(R.id.ivDisturb).isSelected =
                    !findViewById<ImageView>(R.id.ivDisturb).isSelected
                // If agentStr is null the row id falls back to 0; if the text is not numeric,
                // toInt throws NumberFormatException.
                CommonSQL.getInstance(mContext!!)
                    .updateGroup(agentStr?.toInt() ?: 0, "message_disturb", flag)
            }
        })
        findViewById<ImageView>(R.id.ivContact).setOnClickListener(View.OnClickListener {
            // Same pattern as do-not-disturb, but the value goes in the last updateGroup argument
            // and is stored in the is_communication column.
            val contactFlag = if (findViewById<ImageView>(R.id.ivContact).isSelected) "0" else "1"
            HttpRetro.req(
                HttpRetro.api.updateGroup(
                    agentStr!!, "", "", "",
                    contactFlag
                ),
                null,
                findViewById<ImageView>(R.id.ivContact),
                null
            ) {
                findViewById<ImageView>(R.id.ivContact).isSelected =
                    !findViewById<ImageView>(R.id.ivContact).isSelected
                CommonSQL.getInstance(mContext!!)
                    .updateGroup(agentStr?.toInt() ?: 0, "is_communication", contactFlag)
            }
        })
    }

    override fun doBusiness() {

    }

    /**
     * The views are rebound on every resume, so the listeners below are set again each time. If
     * loadGroup returns null, nothing is bound, and the pin, name, alias, clear and quit controls
     * get no listeners.
     */
    override fun onResume() {
        super.onResume()
        val model = CommonSQL.getInstance(mContext!!).loadGroup(agentStr?.toInt() ?: 0)
        if (model != null) {
            findViewById<TextView>(R.id.tvName).text = model.group_name
            findViewById<TextView>(R.id.tvAlias).text = model.alias
            // Wraps the member count, so a group_count of 12 shows as (12人).
            findViewById<TextView>(R.id.tvNum).text = "(" + model.group_count + "人)"
            findViewById<ImageView>(R.id.ivDisturb).isSelected = model.message_disturb == 1
            findViewById<ImageView>(R.id.ivContact).isSelected = model.is_communication == 1
            // Pinned groups are kept under a key for each userModelId. The icon is selected when
            // the stored value contains this group id, and a null value counts as not pinned.
            val key = "top-group-${model.userModelId}"
            val groupId = agentStr!!
            findViewById<ImageView>(R.id.ivTop).isSelected = Preference.getChatTop(key)
                ?.contains(groupId) ?: false
            findViewById<ImageView>(R.id.ivTop).setOnClickListener(View.OnClickListener {
                // The icon is flipped after editChatTop without reading the stored value back, so
                // the view relies on that call switching the pin state.
                Preference.editChatTop(key, groupId)
                findViewById<ImageView>(R.id.ivTop).isSelected =
                    !findViewById<ImageView>(R.id.ivTop).isSelected
                Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show()
            })
            // Hidden on every resume and shown again below only when is_admin is 1, so a user who
            // lost admin rights no longer sees it.
            findViewById<LinearLayout>(R.id.llManage).visibility = View.GONE
            if (model.is_admin == 1) {
                findViewById<LinearLayout>(R.id.tvDel).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.tvDel).setOnClickListener(View.OnClickListener {
                    CustomDialog.showTipTwoDialog(
                        mContext!!, "是否确认解散",
                        "此操作将解散该群并清空所有聊天记录",
                        { alertDialog, dialogView ->
                            if (dialogView.id == R.id.tv_dialog_pos) {
                                // Dissolving deletes the group on the server first; local records
                                // with target type 8 are removed and the dialog is closed only
                                // after that request's callback.
                                HttpRetro.req(
                                    HttpRetro.api.delGroup(groupId),
                                    null,
                                    dialogView,
                                    null
                                ) {
                                    CommonSQL.getInstance(mContext!!)
                                        .deleteByTarget(agentStr?.toInt() ?: 0, 8)
                                    alertDialog.dismiss()
                                    setResult(Activity.RESULT_OK)
                                }
                            }
                        }
                    )
                })
                findViewById<LinearLayout>(R.id.llManage).visibility = View.VISIBLE
            }
            // GroupNameActivity is told which field to edit by the extra it receives, "name" here
            // and "alias" in the next listener.
            findViewById<LinearLayout>(R.id.llName).setOnClickListener(View.OnClickListener {
                startActivity(
                    Intent(
                        mContext,
                        GroupNameActivity::class.java
                    ).putExtra("activity_intent_single_data", groupId).putExtra("name", model.group_name)
                )
            })
            findViewById<LinearLayout>(R.id.llAlias).setOnClickListener(View.OnClickListener {
                startActivity(
                    Intent(
                        mContext,
                        GroupNameActivity::class.java
                    ).putExtra("activity_intent_single_data", groupId).putExtra("alias", model.alias)
                )
            })
            findViewById<TextView>(R.id.tvClear).setOnClickListener(View.OnClickListener {
                CustomDialog.showTipTwoDialog(
                    mContext!!, "是否确认清除",
                    "此操作将清空该群的所有聊天记录",
                    { alertDialog, dialogView ->
                        if (dialogView.id == R.id.tv_dialog_pos) {
                            // Clearing history is local only: no request is sent. It passes true
                            // as the third deleteByTarget argument, which the dissolve and quit
                            // paths do not.
                            CommonSQL.getInstance(mContext!!)
                                .deleteByTarget(agentStr?.toInt() ?: 0, 8, true)
                            Toast.makeText(mContext, "已清除", Toast.LENGTH_SHORT).show()
                            setResult(Activity.RESULT_OK)
                            alertDialog.dismiss()
                        }
                    }
                )

            })
            findViewById<TextView>(R.id.tvQuit).setOnClickListener(View.OnClickListener {
                CustomDialog.showTipTwoDialog(
                    mContext!!,
                    "是否确认退群",
                    "此操作将退出该群并清空所有聊天记录"
                ) { alertDialog, dialogView ->
                    if (dialogView.id == R.id.tv_dialog_pos) {
                        // Quitting chains two requests: groupBack with the group id and a
                        // one-element list holding the current user's id, then quitGroup inside
                        // its callback. Local cleanup runs only after the second request.
                        // loadUser()!! throws if no user row is stored.
                        HttpRetro.req(HttpRetro.api.groupBack(
                            mapOf(
                                "chat_group_id" to groupId,
                                "user_id" to listOf(CommonSQL.getInstance(mContext!!).loadUser()!!.user_id)
                            )
                        )) {
                            HttpRetro.req(
                                HttpRetro.api.quitGroup(
                                    mapOf("chat_group_id" to groupId)
                                ), null, dialogView, null
                            ) {
                                CommonSQL.getInstance(mContext!!)
                                    .deleteByTarget(agentStr?.toInt() ?: 0, 8)
                                setResult(Activity.RESULT_OK)
                                alertDialog.dismiss()
                            }
                        }
                    }
                }
            })
            // The fields are copied out before the call so that showMember does not depend on the
            // row model.
            val isAdmin = model.is_admin
            val newName = model.newName
            val isInvite = model.is_invite
            val hasAbleInvite = model.has_able_invite
            showMember(isAdmin, newName, isInvite, hasAbleInvite)
        }
    }

    /**
     * Fetches the member list and builds a new adapter for the grid each time it is called. The
     * member cells are followed by sentinel entries whose is_me value is -1 (add) or -2 (remove).
     */
    private fun showMember(
        isAdmin: Int,
        newName: String,
        isInvite: Int,
        hasAbleInvite: List<Int>
    ) {
        HttpRetro.req(HttpRetro.api.groupMember(agentStr!!, "1")) { data ->
            var addable = true
            // When isInvite is 0 anyone may add members. Otherwise only users listed in
            // hasAbleInvite, or the admin, may add. For example, with isInvite 1 and the current
            // user_id missing from the list, a non-admin gets no add cell.
            if (isInvite != 0) {
                addable = hasAbleInvite.contains(MyApplication.self!!.user_id) || isAdmin == 1
            }
            val list = arrayListOf<GroupMember>()
            var index = 0
            // Leave room in the grid for the add and remove entries
            data.data?.forEach {
                // The number of member cells shrinks so that the total stays at 20 when isAdmin is
                // 0 or 1. For example, an admin who may add, in a 30-member group, sees the first
                // 18 members plus the add and remove cells. index counts every member, not only
                // the ones added.
                if (index < (if (addable) 19 else 20) - isAdmin) {
                    list.add(it)
                }
                index++
            }
            if (addable) {
                val add = GroupMember()
                // GroupMember objects with a negative is_me act as markers; onBindViewHolder
                // switches on them, so a real member must never carry -1 or -2.
                add.is_me = -1
                list.add(add)
            }
            if (isAdmin == 1) {
                val delete = GroupMember()
                delete.is_me = -2
                list.add(delete)
            }
            findViewById<RecyclerView>(R.id.rvSelected).adapter =
                object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): RecyclerView.ViewHolder {
                        // The item is inflated without a parent, so the root layout parameters
                        // from the XML are not applied.
                        return object : RecyclerView.ViewHolder(
                            LayoutInflater.from(mContext)
                                .inflate(R.layout.item_text_image, null, false)
                        ) {}
                    }

                    override fun getItemCount(): Int {
                        return list.size
                    }

                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                        // Each position becomes the remove button, the add button, or a member
                        // cell with name, avatar and a tap target.
                        when (list[position].is_me) {
                            -2 -> {
                                holder.itemView.findViewById<ImageView>(R.id.ivImg).setImageResource(R.drawable.ic_del)
                                holder.itemView.findViewById<TextView>(R.id.tv_name).text = ""
                                holder.itemView.findViewById<ImageView>(R.id.ivImg)
                                    .setOnClickListener(View.OnClickListener {
                                        startActivity(
                                            Intent(
                                                mContext,
                                                RemoveMemberActivity::class.java
                                            ).putExtra("activity_intent_single_data", agentStr!!)
                                        )
                                    })
                            }
                            -1 -> {
                                holder.itemView.findViewById<ImageView>(R.id.ivImg)
                                    .setImageResource(R.drawable.ic_add_2)
                                holder.itemView.findViewById<TextView>(R.id.tv_name).text = ""
                                holder.itemView.findViewById<ImageView>(R.id.ivImg)
                                    .setOnClickListener(View.OnClickListener {
                                        // existList is built from the full server list, not the
                                        // truncated grid list, so AddGroupActivity receives the
                                        // friend_id of every current member, even those not shown.
                                        val existList = arrayListOf<Int>()
                                        data.data?.let {
                                            existList.addAll(it.map { it.friend_id })
                                        }
                                        startActivity(
                                            Intent(
                                                mContext,
                                                AddGroupActivity::class.java
                                            ).putExtra("activity_intent_single_data", agentStr!!)
                                                .putIntegerArrayListExtra("existList", existList)
                                        )
                                    })
                            }
                            else -> {
                                holder.itemView.findViewById<TextView>(R.id.tv_name).text =
                                    list[position].newName
                                holder.itemView.findViewById<ImageView>(R.id.ivImg)
                                    .setOnClickListener(View.OnClickListener {
                                        // Opens the page for the tapped member, passing the fixed
                                        // "3" and the group's newName from the loaded row.
                                        ActivityUtils.goPageByRelation(
                                            mContext!!,
                                            list[position],
                                            "3",
                                            newName
                                        )
                                    })
                                // Loads the avatar into the same ImageView that holds the click
                                // listener; the context is cast to Activity, which holds because
                                // mContext is this screen.
                                GlideLoader.loadRound(
                                    mContext!! as Activity,
                                    list[position].avatar,
                                    holder.itemView.findViewById<ImageView>(R.id.ivImg)
                                )
                            }
                        }
                    }
                }
        }
    }
}
