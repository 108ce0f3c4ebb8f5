/*
 * Fetches the report types from the server and lists each type's title. Tapping a type opens
 * ReportDetailActivity with that type's id, passing on the friendId and nickName extras this
 * screen received, and then calls finish on mContext. The adapter is built inside the response
 * callback, so the list stays empty until the request returns.
 */
package com.prirevio.chat.contact

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.ReportType
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.view.rv.VerticalRecyclerView

import com.prirevio.core.base.BaseAdapter

class ReportOptionActivity: BaseActivity() {
    override fun initData(bundle: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.reportTypeList()){
            // The adapter is given it.data, and onBindView reads titles from it.data by position,
            // so rows and titles line up only because both use that one list.
            val reportTypeAdapter = object : BaseAdapter<ReportType>(R.layout.item_report_option,it.data){
                override fun onBindView(view: View, position: Int) {
                    val tv_report_type = view.findViewById<TextView>(R.id.rv_report_type)
                    tv_report_type.text = it.data!![position].title
                }


            }
            reportTypeAdapter.setClick{ _, position ->
                val intent = Intent(mContext, ReportDetailActivity::class.java)
                intent.putExtra("friendId",getIntent().getStringExtra("friendId"))
                intent.putExtra("nickName",getIntent().getStringExtra("nickName"))
                // The id comes from the same response list, at the tapped position.
                intent.putExtra("reportId",it.data!![position].id)
                startActivity(intent)
                mContext?.finish()
            }
            findViewById<VerticalRecyclerView>(R.id.rv_report).adapter = reportTypeAdapter
        }
    }

    override fun bindLayout(): Int = R.layout.activity_report_option

}
