/*
 * Lets the user choose friends to forward to, either by tapping one or by picking several. It
 * hands the choice back to the caller with result code 102. initData parses the preselected group
 * ids into gList and builds a small adapter that shows avatars of the current selection. initView
 * wires the back, next and group buttons and the search box. Every search runs doBusiness, which
 * fetches friends for the key, caches them locally, refreshes both lists and applies any
 * preselected friend ids once. In multi-select mode the result joins the selected ids, the
 * unmatched preselected ids and gList.
 */
package com.prirevio.chat.launch

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.FriendModel

import org.json.JSONArray

class ForwardContactActivity : BaseActivity() {

    var adapter: ForwardContactAdapter? = null
    /**
     * Set from the "activity_intent_single_data" extra, default false; when true, the Next button
     * is shown and taps toggle selection.
     */
    var multiSelect = false
    lateinit var selectAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    private var key = ""
    private var gList = ""
    /**
     * Friend ids returned as a JSON array string. Next rebuilds it, but a single-mode tap appends
     * to it, so ids put here during preselection stay ahead of the tapped one.
     */
    var fList = JSONArray()
    private var gListString = ""
    var fListString = ""


    override fun initData( bundle: Bundle?) {


        bundle?.getString("gStr")?.let {
            gListString = it
        }

        bundle?.getString("fStr")?.let {
            fListString = it
        }

        // Example: gStr "[3,5]" becomes gList "[3,5]". A parsed empty list leaves gList as "".
        if (gListString.isNotEmpty()) {
            val group = Gson().fromJson<List<Int>>(gListString, object : TypeToken<List<Int>>() {}.type)
            if (group.isNotEmpty()) {
                val jsonArray = JSONArray()
                group.forEach {
                    jsonArray.put(it)
                }
                gList = jsonArray.toString()
            }
        }

        multiSelect = bundle?.getBoolean("activity_intent_single_data",false) ?: false

        // Until the first friend response creates adapter, getItemCount returns 0, so this list
        // stays empty.
        selectAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_single_image, null, false)
                return object : RecyclerView.ViewHolder(view) {

                }
            }

            override fun getItemCount(): Int {
                return adapter?.selectList?.size ?: 0
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Copying into an ArrayList gives positional access in the selection's iteration
                // order.
                val avatar = ArrayList(adapter!!.selectList)[position].avatar
                GlideLoader.loadRound(mContext!!, avatar, holder.itemView.findViewById<ImageView>(R.id.ivImg))
            }
        }

    }
    override fun initView( savedInstanceState: Bundle?, contentView: View?) {

        setStatusBarColor()

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        findViewById<TextView>(R.id.tvLeft).setOnClickListener {
            finish()
        }

        if (multiSelect) {
            findViewById<TextView>(R.id.tvNext).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNext).setOnClickListener {
                adapter?.let { adapter ->
                    fList = JSONArray()
                    adapter.selectList.forEach {
                        fList.put(it.friend_id)
                    }
                    unContainFList.forEach {
                        fList.put(it)
                    }

                    // Result code 102 is also the code onActivityResult expects back from the
                    // group picker.
                    setResult(
                        102,
                        Intent()
                            .putExtra("friend", fList.toString())
                            .putExtra("multiSelect", multiSelect)
                            .putExtra("group", gList)
                    )
                    finish()
                }

            }
        }

        // Opens the group picker with request code 101, passing the same preselected groups and
        // mode. The answer is handled in onActivityResult.
        findViewById<LinearLayout>(R.id.llContact).setOnClickListener {
            startActivityForResult(
                Intent(mContext, ForwardGroupActivity::class.java)
                    .putExtra("gStr",gListString)
                    .putExtra("activity_intent_single_data", multiSelect),
                101
            )
        }

        val etChat = findViewById<EditText>(R.id.etChat)
        etChat.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Each edit stores the trimmed text and re-queries the server, so the list always
                // reflects the latest key.
                key = p0?.toString()?.trim() ?: ""
                doBusiness()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // 当前选择的成员
        findViewById<RecyclerView>(R.id.rvSelected).layoutManager = GridLayoutManager(mContext, 7, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvSelected).adapter = selectAdapter
    }

    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.friendList(key)) {
            // The adapter is built only on the first response; later searches reuse it, so
            // selectList survives changing the search key.
            if (adapter == null) {

                adapter = ForwardContactAdapter(mContext!!, multiSelect, AdapterView.OnItemClickListener { parent, view, position, id ->
                    val model = adapter!!.list[position]
                    if (multiSelect) {
                        // Membership is tested by friend_id, and the friend is then toggled in or
                        // out of the selection, refreshing both the main list and the avatar
                        // strip.
                        if (adapter!!.selectList.count { it.friend_id == model.friend_id } > 0) {
                            adapter!!.selectList.remove(model)
                        } else {
                            adapter!!.selectList.add(model)
                        }
                        adapter!!.notifyDataSetChanged()
                        selectAdapter.notifyDataSetChanged()

                    } else {
                        // In single mode a tap returns at once with the tapped id appended to
                        // fList.
                        fList.put(model.friend_id)
                        setResult(
                            102,
                            Intent()
                                .putExtra("multiSelect", multiSelect)
                                .putExtra("friend", fList.toString())
                        )
                        finish()
                    }
                })
                findViewById<RecyclerView>(R.id.rv).adapter = adapter
            }

            val adapter = this.adapter!!
            adapter.list.clear()
            it.data?.let { it1 -> adapter.list.addAll(it1) }
            // Every fetched friend is also written to the local database through CommonSQL.
            it.data?.forEach {friendModel->
                CommonSQL.getInstance(mContext!!).insertFriend(friendModel)
            }
            // The lambda passed here sorts by firstIndex when there are at least two entries, then
            // refreshes the list.
            showNone(this@ForwardContactActivity, adapter.list, R.layout.none_contact) {
                if (adapter.list.size > 1) {
                    adapter.list.sortBy { it.firstIndex }
                }
                adapter.notifyDataSetChanged()
            }
            // Preselected friend ids; null when missing, empty or unparsable
            val group: List<Int>? = try {
                if (fListString.isNotEmpty()) {
                    val parsed = Gson().fromJson<List<Int>>(fListString, object : TypeToken<List<Int>>() {}.type)
                    if (parsed.isNullOrEmpty()) null else parsed
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
            // Example: fStr "[4,9]" with a response holding only friend 4. Friend 4 is selected
            // and put into fList and ownGroupList, and 9 goes to unContainFList, which is appended
            // on Next.
            val ownGroupList = arrayListOf<Int>()
            if (group != null && group.isNotEmpty()) {
                if (adapter.list.isNotEmpty()) {
                    for (index in adapter.list.indices) {
                        if (group.contains(adapter.list[index].friend_id)) {
                            adapter.selectList.add(adapter.list[index])
                            fList.put(adapter.list[index].friend_id)
                            ownGroupList.add(adapter.list[index].friend_id)
                        }
                    }
                }
                adapter.notifyDataSetChanged()
                selectAdapter.notifyDataSetChanged()

                // Ids are checked against ownGroupList, which covers only this response. The
                // preselection is applied once, so later searches keep the user's choices.
                for (i in group.indices) {
                    if (!ownGroupList.contains(group[i])) {
                        unContainFList.add(group[i])
                    }
                }
                // Clearing the string makes group null on later responses, so the preselection is
                // applied only once.
                fListString = ""

            }
            // The request callback's value; the result is not used here.
            null
        }
    }


    /**
     * Preselected friend ids that the response handled during preselection did not contain. They
     * are kept so they are still returned.
     */
    var unContainFList: MutableList<Int> = arrayListOf()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 && resultCode == 102 && null != data) {

            // In multi-select mode only the picked groups are stored and this screen stays open.
            // In single mode the picker's intent is passed straight back as this screen's result.
            if (multiSelect) {
                gList = data.getStringExtra("group") ?: ""
            } else {
                setResult(102, data)
                finish()
            }

        }
    }

    /**
     * Layout inflated for this screen; it must contain every view id looked up above.
     */
    override fun bindLayout(): Int {
        return R.layout.activity_forward_contact
    }
}
