/*
 * Lists accounts through AccountAdapter and switches the list between a normal mode and an edit
 * mode. initData creates the adapter, initView wires the buttons, and doBusiness attaches the
 * adapter to the RecyclerView. Because adapter is lateinit, initData must run before doBusiness
 * and before any tap on tvNext.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirevio.chat.R
import com.prirevio.chat.launch.StartActivity
import com.prirevio.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_account.*

class AccountActivity : BaseActivity() {

    private lateinit var adapter: AccountAdapter
    override fun bindLayout(): Int {
        return R.layout.activity_account
    }

    override fun initData(bundle: Bundle?) {
        adapter = AccountAdapter(mContext!!)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener { onBackPressed() }
        tvNext.setOnClickListener {
            // Leaving edit mode sets the label back to "编辑" and shows the add row. Entering edit
            // mode shows "完成" and hides the add row, so accounts cannot be added while editing.
            if (adapter.isEditMode) {
                adapter.isEditMode = false
                tvNext.text = "编辑"
                rlAdd.visibility = View.VISIBLE
            } else {
                tvNext.text = "完成"
                adapter.isEditMode = true
                rlAdd.visibility = View.GONE
            }
            // A full rebind, so every visible row redraws for the new isEditMode value.
            adapter.notifyDataSetChanged()

        }
        rlAdd.setOnClickListener {
            addAccount()
        }
    }

    private fun addAccount() {
        // Opens StartActivity with the extra "activity_intent_single_data" set to "show".
        startActivity(Intent(mContext,StartActivity::class.java).putExtra("activity_intent_single_data","show"))
    }

    override fun doBusiness() {
        rv.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false)
        rv.adapter = adapter
    }
}
