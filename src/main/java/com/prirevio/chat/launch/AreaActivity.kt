/*
 * Lets the user pick an area from a list loaded over the network, and returns the chosen entry's
 * prefix and cn to the caller as an activity result. doBusiness loads the list once. A search
 * action on the text field loads it again, and getData sorts and filters it by the field's current
 * text. Tapping a row runs the callback built in initData, which sets the result and finishes.
 */
package com.prirevio.chat.launch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.AreaData
import com.prirevio.core.net.HttpRetro

class AreaActivity : BaseActivity() {
    override fun bindLayout(): Int = R.layout.activity_area
    private lateinit var adapter: AreaAdapter

    override fun initData(bundle: Bundle?) {
        // The callback gets the tapped AreaData and puts prefix under the
        // activity_intent_single_data extra and cn under name.
        adapter = AreaAdapter(mContext as FragmentActivity) {
            setResult(
                Activity.RESULT_OK,
                Intent()
                    .putExtra("activity_intent_single_data", it.prefix).putExtra("name", it.cn)
            )
            finish();
        }
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // The keyboard is hidden after any editor action, not only search, and returning false
        // leaves the event unconsumed.
        findViewById<EditText>(R.id.etChat).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getData()
            }
            val imm = mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm != null) {
                imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etChat).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            false
        }

    }

    private fun getData(){
        // Each search requests the full list again instead of filtering rows already shown.
        HttpRetro.req(HttpRetro.api.area()) {
            adapter.list.clear()
            // Sorts by firstIndex, breaking ties on the first character of cn, then keeps entries
            // whose cn contains the trimmed query. An empty query keeps every entry, and null data
            // yields an empty list.
            adapter.list.addAll(it.data?.sortedWith(compareBy({ it.firstIndex }, { it.cn[0] }))?.filter {
                it.cn.contains(findViewById<EditText>(R.id.etChat).text.toString().trim())
            } ?: emptyList())
            adapter.notifyDataSetChanged()
        }
    }

    override fun doBusiness() {
        getData()
    }


}
