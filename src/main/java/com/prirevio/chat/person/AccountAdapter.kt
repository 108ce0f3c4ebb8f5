/*
 * Shows the accounts stored in the local database so the user can switch to one or, in edit mode,
 * delete one. The list is read once when the adapter is built. Each bind uses isEditMode to choose
 * which icons and click handlers a row gets. Switching logs off the current session, stores the
 * chosen account's token, fetches and saves its profile, then restarts MainActivity. The row whose
 * token equals Preference.token is the signed-in account: it is marked in normal mode and cannot
 * be deleted in edit mode.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.UserModel
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.Preference

class AccountAdapter(private val mContext: FragmentActivity) :RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only during binding, so a change reaches rows only when they are bound again, for
     * example after notifyDataSetChanged.
     */
    var isEditMode = false
    /**
     * In-memory copy of the stored accounts; a deletion removes the entry here and in the database
     * separately.
     */
    private var list: MutableList<UserModel> =ArrayList()

    init {
        // A null result leaves the list empty, so the adapter shows zero rows.
        val m = CommonSQL.getInstance(mContext).findAllUser()
        if (m!=null){
            list.addAll(m)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder caches no child views, so every bind looks them up by id.
        return object : RecyclerView.ViewHolder(
                LayoutInflater.from(mContext).inflate(
                    R.layout.item_account, parent, false
                )
        ) {}
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        list[position].also { model ->
            GlideLoader.loadRound(holder.itemView,model.avatar,holder.itemView.findViewById(R.id.ivAvatar))
            holder.itemView.findViewById<TextView>(R.id.tvNick).text = model.nickname
            holder.itemView.findViewById<TextView>(R.id.tvId).text = "ID: ${model.display_id}"
            // True only for the account whose token is the one held in Preference, which is the
            // signed-in account.
            val thisTokenUser = model.token == Preference.token
            if (isEditMode) {
                // Holders are recycled, so this removes a switch listener left over from an
                // earlier normal-mode bind.
                holder.itemView.setOnClickListener(null)
                holder.itemView.findViewById<ImageView>(R.id.ivDel).apply {
                    visibility = View.VISIBLE
                }
                holder.itemView.findViewById<ImageView>(R.id.ivSign).apply {
                    visibility = View.GONE
                }
                holder.itemView.findViewById<ImageView>(R.id.ivDel).apply {
                    setOnClickListener {
                        // Deletion runs only on the positive dialog button; for the signed-in
                        // account a toast appears and nothing is removed.
                        CustomDialog.showTipTwoDialog(holder.itemView.context,"是否确认删除","该账号的所有资料(包括聊天记录)将从你的列表中删除"){ alert, view ->
                            if (view.id == R.id.tv_dialog_pos){
                                if (thisTokenUser){
                                    Toast.makeText(mContext,"当前账户不可删除",Toast.LENGTH_SHORT).show()
                                }else{
                                    // The row is removed from memory and from the database, then
                                    // the whole list is refreshed so the remaining rows bind
                                    // again.
                                    list.removeAt(position)
                                    CommonSQL.getInstance(mContext).dropUser(model.user_id)
                                    notifyDataSetChanged()
                                    alert.dismiss()
                                }
                            }
                        }
                    }
                }
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivDel).apply {
                    visibility = View.GONE
                }
                holder.itemView.findViewById<ImageView>(R.id.ivSign).apply {
                    visibility = if (thisTokenUser) View.VISIBLE else View.GONE
                }
                // Tapping a row runs these steps in order: logoff, store the chosen token, request
                // the profile, save it, then close this screen and open MainActivity.
                holder.itemView.setOnClickListener {
                    MyApplication.start_phone = model.mobile
                    (mContext as BaseActivity).handler?.sendEmptyMessage(BaseActivity.START_LOADING);
                    MyApplication.socket?.disconnect()
                    HttpRetro.req(HttpRetro.api.logoff(),success = {
                        Preference.putToken(model.token)
                        HttpRetro.req(
                            HttpRetro.api.profile(),success = {
                                CommonSQL.getInstance(mContext).insertUser(it.data)
                                mContext.finish()
                                ActivityCompat.startActivity(
                                    mContext,
                                    Intent(mContext, MainActivity::class.java),
                                    null
                                )
                            })
                    })
                }
            }
        }
    }
}
