/*
 * Shows the user's saved bank cards, reloads them from the server, and lets a card be deleted
 * after a confirmation dialog. The list is fetched on every resume and on pull-to-refresh. The
 * fetched data fills the adapter's list in place. The add entry point switches between the
 * empty-state button and the flAdd frame, depending on whether any cards came back.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog

class BankListActivity: BaseActivity() {

    override fun bindLayout(): Int =R.layout.activity_bank_list

    override fun doBusiness() {
    }

/**
 * Created in initData and attached in initView, so initView relies on initData having already run.
 * getData and the delete callback both edit its list directly.
 */
private lateinit    var adapter: BankListAdapter

    override fun initData(bundle: Bundle?) {
        adapter =BankListAdapter(mContext!! as FragmentActivity)
        adapter.itemClick = object :ActivityUtils.OnItemClick{
            override fun onClick(pos: Int) {
                // Only a click on tv_dialog_pos deletes the card and dismisses the dialog; other
                // view clicks fall outside the if and do nothing here.
                CustomDialog.showTipTwoDialog(mContext!!, "是否确认删除","确认后该银行卡将从你的列表中被删除") { dialog, v ->

                    if(v.id==R.id.tv_dialog_pos){
                        // The card is read at the clicked position. On success, that same position
                        // is removed and animated out with notifyItemRemoved.
                        val bankBean = adapter.list[pos]
                        HttpRetro.req(HttpRetro.api.delBank(bankBean.id.toString())) {
                            adapter.list.removeAt(pos)
                            adapter.notifyItemRemoved(pos)
                            ""
                        }
                        // The dialog closes as soon as the request is sent, without waiting for
                        // its response.
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
       // finishRefresh(200) ends the spinner after 200 ms, whether or not the fetch has completed.
       findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
           getData()
           it.finishRefresh(200)
       }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
    }

    /**
     * Reloading on every resume makes a card added in AddBankActivity appear when the user comes
     * back.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    private fun getData(){
        HttpRetro.req(HttpRetro.api.banks()) {
            // A null data list is replaced by an empty one before it is copied into the adapter.
            mContext!!.showNone(it.data, R.layout.none_bank
            ){
                adapter.list.clear()
                adapter.list.addAll(it.data?: mutableListOf())
                adapter.notifyDataSetChanged()
            }
             // With no cards, flAdd is hidden and btnPhone, found via a safe call, opens
             // AddBankActivity. Otherwise flAdd is shown and opens it. The listeners are set again
             // on every load.
             if(it.data.isNullOrEmpty()){
                findViewById<FrameLayout>(R.id.flAdd).visibility= View.GONE
                findViewById<Button>(R.id.btnPhone)
                    ?.setOnClickListener {
                        startActivity(Intent(mContext, AddBankActivity::class.java))
                    }
            } else{
                findViewById<FrameLayout>(R.id.flAdd).visibility= View.VISIBLE
                findViewById<FrameLayout>(R.id.flAdd).setOnClickListener {
                    startActivity(Intent(mContext, AddBankActivity::class.java))
                }
            }
            null
        }
    }
}
