package com.prirevio.chat.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.FriendModel
import com.prirevio.core.util.ActivityUtils

/**
 * Searches users by id or phone number (API friends) and opens the tapped user's page. The
 * source passed on is "0", the "search" entry of ActivityUtils.TYPE_FRIEND_FROM.
 */
class SearchFriendActivity : BaseActivity() {

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val list: MutableList<FriendModel> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false)) {}
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = list[position]
            GlideLoader.loadRound(holder.itemView, item.avatar, holder.itemView.findViewById(R.id.ivAvatar))
            holder.itemView.findViewById<TextView>(R.id.tvNick).text = item.newName
            holder.itemView.findViewById<TextView>(R.id.tvMobile).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvChar).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.v1).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.v2).visibility = if (position > 0) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                ActivityUtils.goPageByRelation(mContext!!, item, "0")
            }
        }
    }

    override fun bindLayout(): Int = R.layout.activity_search_friend

    override fun initData(bundle: Bundle?) {}

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rv.adapter = adapter

        findViewById<EditText>(R.id.etChat).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getData()
            }
            false
        }
    }

    override fun doBusiness() {}

    private fun getData() {
        val keyword = findViewById<EditText>(R.id.etChat).text.toString().trim()
        if (keyword.isEmpty()) return
        HttpRetro.req(HttpRetro.api.friends(keyword)) {
            adapter.list.clear()
            it.data?.let { data -> adapter.list.addAll(data) }
            showNone(adapter.list, R.layout.none_friend) {}
            adapter.notifyDataSetChanged()
        }
    }
}
