/*
 * Lets the user pick members of a group chat and remove them from it. doBusiness loads the member
 * list into an anonymous adapter, and tapping a row toggles that member's friend id in
 * selectedList. tvNext sends groupBack and then quitGroup with the same group id and selected ids.
 * It then lowers the cached member count and closes the screen.
 */
package com.prirevio.chat.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL

class RemoveMemberActivity : BaseActivity() {

    /**
     * Friend ids of the chosen members, shared by row clicks and the tvNext handler; toggling
     * checks contains first, so no id is stored twice.
     */
    private val selectedList = arrayListOf<Int>()

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(mContext!!, LinearLayoutManager.VERTICAL, false)

        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // With nothing chosen, it shows a toast and sends no request.
            if (selectedList.isEmpty()) {
                Toast.makeText(mContext!!, "请先选择群成员", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            HttpRetro.req(HttpRetro.api.groupBack(mapOf("chat_group_id" to agentStr, "user_id" to selectedList))) {
                // Issued inside groupBack's callback, so it is requested only after that callback
                // runs.
                HttpRetro.req(HttpRetro.api.quitGroup(mapOf("chat_group_id" to agentStr, "friend_id" to selectedList))) {

                    // A null agentStr looks up group 0. For example, a cached group_count of 10
                    // with 3 members selected is saved back as 7.
                    CommonSQL.getInstance(mContext!!).loadGroup(agentStr?.toInt() ?: 0)?.run {
                        group_count = group_count - selectedList.size
                        CommonSQL.getInstance(mContext!!).insertGroup(this)
                    }
                    finish()
                    ""
                }
            }
        }

    }

    override fun doBusiness() {
        // Only entries with is_me == 0 are kept, so the current user's own row is not offered for
        // removal.
        HttpRetro.req(HttpRetro.api.groupMember(agentStr ?: "", "1")) { data ->
            val list = data.data?.filter { it.is_me == 0 }
            findViewById<RecyclerView>(R.id.rv).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

                    return object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_add, null, false)) {}
                }

                // A null list gives zero rows.
                override fun getItemCount(): Int = list?.size ?: 0

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val itemView = holder.itemView
                    itemView.findViewById<TextView>(R.id.tvChar).visibility = View.GONE


                    GlideLoader.loadRound(mContext!!, list?.get(position)?.avatar, itemView.findViewById<ImageView>(R.id.ivAvatar))
                    itemView.findViewById<TextView>(R.id.tvNick).text = list?.get(position)?.newName

                    val friendId = list?.get(position)?.friend_id

                    // Holders are reused, so each bind resets the icon from selectedList.
                    if (selectedList.contains(friendId)) {
                        holder.itemView.findViewById<ImageView>(R.id.ivChoose).setImageResource(R.drawable.ic_icon_choose)
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.ivChoose).setImageResource(R.drawable.ic_icon_unchoose)
                    }

                    itemView.setOnClickListener {
                        // A row with a null friend_id ignores taps.
                        list?.get(position)?.friend_id?.run {
                            if (selectedList.contains(this)) {
                                selectedList.remove(this)
                            } else {
                                selectedList.add(this)
                            }
                            // Rebinds every row so the icons match selectedList. tvNext is enabled
                            // only while something is selected.
                            notifyDataSetChanged()
                            findViewById<TextView>(R.id.tvNext).isEnabled = selectedList.isNotEmpty()
                        }

                    }


                }


            }

        }
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun bindLayout(): Int = R.layout.activity_group_remove
}
