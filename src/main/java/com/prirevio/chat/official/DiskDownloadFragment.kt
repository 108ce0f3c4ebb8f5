/*
 * Shows the current user's download records stored in Preference as two lists. Failed downloads,
 * marked by done == -2, get a retry action, and running ones, whose done differs from size, show a
 * percentage. Each time the fragment becomes visible it builds both adapters and starts a 200 ms
 * polling loop through getData, which stops once no download is running. Pull-to-refresh calls
 * getData once more. Tapping a failed entry restarts it through DownloadFileService, passing the
 * record as JSON under "re-download".
 */
package com.prirevio.chat.official

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseAdapter
import com.prirevio.core.base.BaseFragment
import com.prirevio.core.bean.DiskData
import com.prirevio.core.util.Preference

class DiskDownloadFragment : BaseFragment() {
    private lateinit var adapter:BaseAdapter<DiskData>
    private lateinit var adapter2:BaseAdapter<DiskData>
    override fun bindView() = R.layout.fragment_disk_upload
    private lateinit var dialogHelper: DialogHelper

    /**
     * Runs on every visible resume, so each visit sets new adapters and posts another polling
     * loop.
     */
    override fun onResumeView(isVisible: Boolean) {
        super.onResumeView(isVisible)
        if(isVisible){
            dialogHelper= DialogHelper(mContext!!){getData()}
            // Failed list: every row shows the failure label in red and a retry icon in place of
            // the delete button.
            adapter=object:BaseAdapter<DiskData>(R.layout.item_disk,null){
                override fun onBindView(view: View, position: Int) {
                    view.findViewById<TextView>(R.id.tvSize).text = "下载失败"
                    view.findViewById<TextView>(R.id.tvSize).setTextColor(Color.parseColor("#FC4443"))
                    view.findViewById<ImageView>(R.id.ivImg).setImageResource(type(list[position].type))
                    view.findViewById<TextView>(R.id.tvName).text = list[position].name
                    view.findViewById<ImageView>(R.id.ivDel).apply {
                        visibility=View.VISIBLE
                        setImageResource(R.drawable.ic_again)
                    }
                }
            }
            adapter2 = object : BaseAdapter<DiskData>(R.layout.item_disk, null) {
                override fun onBindView(view: View, position: Int) {
                    // Integer percent: 300 of 1200 bytes gives 30000 / 1200 = 25%.
                    val progress = list[position].done * 100
                    val size = list[position].size
                    view.findViewById<TextView>(R.id.tvSize).text = "下载中 ${progress / size}%"
                    view.findViewById<ImageView>(R.id.ivImg)
                        .setImageResource(type(list[position].type))
                    view.findViewById<TextView>(R.id.tvName).text = list[position].name
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rvList)?.layoutManager = LinearLayoutManager(mContext,RecyclerView.VERTICAL,false)
            requireView().findViewById<RecyclerView>(R.id.rvList)?.adapter=adapter
            requireView().findViewById<RecyclerView>(R.id.rvList2)?.layoutManager = LinearLayoutManager(mContext,RecyclerView.VERTICAL,false)
            requireView().findViewById<RecyclerView>(R.id.rvList2)?.adapter=adapter2
            // 有正在下载的任务时每200ms刷新一次
            Handler(Looper.getMainLooper()).post(object : java.lang.Runnable {
                override fun run() {
                    // The runnable posts itself again only while getData reports a running
                    // download, so the loop ends once every download has finished or failed, or
                    // the view is gone.
                    if(getData())Handler(Looper.getMainLooper()).postDelayed(this,200)
                }
            })
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getData()
                    refreshLayout.finishRefresh()
                }
            })
        }
    }

    /**
     * Returns true only when the view exists and at least one download is running; the polling
     * loop depends on that. Records whose done equals size appear in neither list, and when both
     * lists are empty the placeholder text replaces the refresh layout.
     */
    fun getData():Boolean{
        if(view?.findViewById<SmartRefreshLayout>(R.id.refresh)!=null){
            val all = Preference.getDownload(MyApplication.self?.user_id.toString())
            val f = all.filter { it.done == -2L }
            val ff = all.filter { it.done != -2L && it.done!=it.size }
            if(f.isEmpty()&&ff.isEmpty()){
                requireView().findViewById<TextView>(R.id.tvNone)?.visibility=View.VISIBLE
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.visibility=View.GONE
            }else{
                requireView().findViewById<TextView>(R.id.tvNone)?.visibility=View.GONE
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.visibility=View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvFail)?.text="下载失败(${f.size})"
                requireView().findViewById<TextView>(R.id.tvDo)?.text="正在下载(${ff.size})"
                adapter.refreshData(f.toMutableList(), true)
                // The click handler is set again on each refresh. The index check skips a tap on a
                // row that is no longer in the list.
                adapter.setClick { _, i ->
                    if(i<adapter.itemCount){
                        val intent = Intent(context, DownloadFileService::class.java)
                        val bundle = Bundle()
                        bundle.putString("re-download", Gson().toJson(adapter.list[i]))
                        mContext!!.startService(intent.putExtras(bundle))
                        Toast.makeText(context, "重新开始下载,请稍后", Toast.LENGTH_SHORT).show()
                    }
                }
                adapter2.refreshData(ff.toMutableList(),true)
                requireView().findViewById<RecyclerView>(R.id.rvList2)?.requestLayout()
            }
            return ff.isNotEmpty()
        }
        return false
    }
}
