/*
 * Lets the user pick one or several groups and returns their chat_group_id values as a JSON array
 * string under "group", with result code 102. initData reads the mode flag and a JSON list of
 * earlier choices, and initView wires the buttons. doBusiness fetches the group list, caches each
 * group in CommonSQL, fills ForwardGroupAdapter and restores the earlier choices. In multi-select
 * the result is built only when tvNext is pressed; in single-select a tap returns at once.
 */
package com.prirevio.chat.launch

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL

import org.json.JSONArray

class ForwardGroupActivity:BaseActivity() {
    /**
     * Set from the "activity_intent_single_data" extra; false when it is missing.
     */
    var multiSelect = false
    var adapter:ForwardGroupAdapter? = null
    var groupList = JSONArray()
    /**
     * JSON array of group ids chosen earlier, such as "[3,7]"; empty when none were passed.
     */
    var gListString = ""
    var unContainGList =  mutableListOf<Int>()//回传给上一层时，未包含在list里的id

    override fun bindLayout(): Int {
        return R.layout.activity_forward_group
    }

    override fun initData(cache: Bundle?) {
        multiSelect = (cache?.getBoolean("activity_intent_single_data") ?: false)
        gListString = cache?.getString("gStr")?:""
    }

    override fun initView(saveInstance: Bundle?, view: View?) {
        setStatusBarColor()
        findViewById<TextView>(R.id.tvLeft).setOnClickListener {
            finish()
        }
        if (multiSelect){
            findViewById<TextView>(R.id.tvNext).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNext).setOnClickListener {
                adapter?.let {
                    // The array is rebuilt on each press, with selected ids first and then earlier
                    // ids missing from the loaded list, so choices the server did not return are
                    // still handed back.
                    groupList = JSONArray()
                    it.selectList.forEach { group->
                        groupList.put(group.chat_group_id)
                    }
                    unContainGList.forEach {
                        groupList.put(it)
                    }
                    setResult(102, Intent().putExtra("multiSelect",multiSelect).putExtra("group",groupList.toString()))
                    finish()
                }
            }
        }else{
            findViewById<TextView>(R.id.tvTitle).text = "选择单个群聊"
        }
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(mContext,RecyclerView.VERTICAL, false)
    }

    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.groupList("","1","")) {
            // The adapter and its click listener are created only once; later responses only
            // replace its list contents.
            if (adapter == null){
                adapter = ForwardGroupAdapter(mContext as FragmentActivity, multiSelect, object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                        adapter!!.let {
                            if (multiSelect){
                                val model = it.list[position]
                                // A tap toggles the row in selectList and redraws all rows so the
                                // check icons update.
                                if (it.selectList.contains(model)){
                                    it.selectList.remove(model)
                                }else{
                                    it.selectList.add(model)
                                }
                                it.notifyDataSetChanged()
                            }else{
                                // Single-select rebuilds groupList with only the tapped id and
                                // returns at once.
                                groupList = JSONArray()
                                groupList.put(adapter!!.list[position].chat_group_id)
                                setResult(102, Intent().putExtra("multiSelect",multiSelect).putExtra("group",groupList.toString()))
                                finish()
                            }
                        }
                    }
                })
                findViewById<RecyclerView>(R.id.rv).adapter = adapter
            }
            // Clearing before addAll makes each response replace the rows; a null data leaves the
            // list empty before showNone runs.
            adapter!!.list.clear()
            it.data?.let { it1 -> adapter!!.list.addAll(it1) }
            it.data?.forEach { group->
                CommonSQL.getInstance(mContext!!).insertGroup(group)
            }
            showNone(this, adapter!!.list,R.layout.none_group){
                adapter!!.notifyDataSetChanged()
            }

            // A parse error, an empty string or an empty array each give null, which skips the
            // restore step.
            val tempList = try {
                if (gListString.isEmpty()) {
                    null
                } else {
                    Gson().fromJson<List<Int>>(gListString, object : TypeToken<List<Int>>() {}.type).takeIf { it.isNotEmpty() }
                }
            } catch (e: Exception) {
                null
            }

            val deleted = mutableListOf<Int>()
            tempList?.let {
                if (it.isNotEmpty() && adapter!!.list.isNotEmpty()) {
                    for ( i in 0 until adapter!!.list.size) {
                        val model = adapter!!.list[i]
                        // Example: gListString "[3,7]" with loaded groups 3 and 5 selects group 3
                        // and records it in deleted. 7 then goes into unContainGList and is
                        // returned by tvNext after the selected ids.
                        if (tempList.contains(model.chat_group_id)){
                            adapter!!.selectList.add(model)
                            groupList.put(model.chat_group_id)
                            deleted.add(model.chat_group_id)
                        }
                    }
                }

                adapter!!.notifyDataSetChanged()
                tempList.forEach { id->
                    if(deleted.contains(id).not()) {
                        unContainGList.add(id)
                    }
                }
            }
        }
    }


}
