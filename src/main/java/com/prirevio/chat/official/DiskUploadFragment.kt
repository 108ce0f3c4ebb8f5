/*
 * Shows the current user's disk uploads in two lists, failed records and in-progress records, both
 * read from Preference by getData. getData rebuilds the lists and counts, and it is run on each
 * visible resume, on pull-to-refresh, from the DialogHelper callback and by a 200 ms main-thread
 * loop. The loop keeps running while anything is still uploading. A broadcast receiver, registered
 * on resume and unregistered in onDestroy, tracks upload progress for the record open in the
 * dialog and switches the dialog state to match.
 */
package com.prirevio.chat.official

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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
import com.prirevio.core.bean.DiskBean
import com.prirevio.core.util.Preference

class DiskUploadFragment : BaseFragment() {
    /**
     * Bound to rvList and filled with the records whose status is -1 (failed).
     */
    private lateinit var adapter: BaseAdapter<DiskBean>
    /**
     * Bound to rvList2 and filled with the records whose status is 0 (in progress).
     */
    private lateinit var adapter2: BaseAdapter<DiskBean>
    override fun bindView(): Int = R.layout.fragment_disk_upload
    /**
     * Only "up" broadcasts whose id equals DialogHelper.disk's id are handled. A missing id
     * becomes 0. The record is re-read from Preference before the dialog changes state, so the
     * dialog shows fresh values.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val id = intent?.getIntExtra("id", 0) ?: 0
            when (intent?.getStringExtra("upOrDown")) {
                "up" -> {
                    if (id == DialogHelper.disk?.id) {
                        val f = Preference.getUpload("${MyApplication.self?.user_id}", "$id")
                        if (f != null) {
                            DialogHelper.disk = f
                            Log.d(
                                "receiver",
                                "up" + " + $id" + " +" + intent.getStringExtra("action") + " + " + Gson().toJson(
                                    DialogHelper.disk
                                )
                            )
                            // Any other action value leaves the dialog as it is, even though the
                            // record has already been refreshed.
                            when (intent.getStringExtra("action")) {
                                "UPLOAD" -> {
                                    dialogHelper.setDialog(2)
                                }
                                "DONE" -> {
                                    dialogHelper.setDialog(3)
                                }
                                "ERROR" -> {
                                    dialogHelper.setDialog(4)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in onResumeView.
        mContext!!.unregisterReceiver(receiver)
    }

    /**
     * Created in onResumeView. The row click handlers set up in getData call it, so it must exist
     * before any row is tapped.
     */
    private lateinit var dialogHelper: DialogHelper
    override fun onResumeView(isVisible: Boolean) {
        super.onResumeView(isVisible)
        if (isVisible) {
            // Closing or finishing in the dialog runs getData, so the lists reflect the new state.
            dialogHelper = DialogHelper(mContext!!) { getData() }
            // The filter action is the package name plus ".DownloadFileService". This must match
            // the action the upload service sends.
            mContext!!.registerReceiver(
                receiver,
                IntentFilter("${mContext!!.packageName}.DownloadFileService")
            )
            // Failed rows always show the red "上传失败" label and a visible retry icon in place of a
            // size.
            adapter = object : BaseAdapter<DiskBean>(R.layout.item_disk, null) {
                override fun onBindView(itemView: View, position: Int) {
                    itemView.findViewById<TextView>(R.id.tvSize).text = "上传失败"
                    itemView.findViewById<TextView>(R.id.tvSize)
                        .setTextColor(Color.parseColor("#FC4443"))
                    itemView.findViewById<ImageView>(R.id.ivImg).setImageResource(type(list[position].dir_type))
                    itemView.findViewById<TextView>(R.id.tvName).text = list[position].dir_name
                    itemView.findViewById<ImageView>(R.id.ivDel).run {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ic_again)
                    }
                }

            }
            // Progress is the sum of done times 100, divided by the sum of size. For example, done
            // 250 and 250 over sizes 500 and 500 gives 50000 / 1000 = 50, shown as "上传中 50%".
            adapter2 = object : BaseAdapter<DiskBean>(R.layout.item_disk, null) {
                override fun onBindView(itemView: View, position: Int) {
                    val fileInfo = list[position].file_info
                    val done1 = fileInfo.map { it.done }.sum() * 100
                    val sumOfLong = fileInfo.map { it.size }.sum()
                    // A total size of 0 shows 0% so that nothing is divided by zero.
                    itemView.findViewById<TextView>(R.id.tvSize).text = "上传中 ${(if (sumOfLong > 0) done1 / sumOfLong else 0)}%"
                    itemView.findViewById<ImageView>(R.id.ivImg).setImageResource(type(list[position].dir_type))
                    itemView.findViewById<TextView>(R.id.tvName).text = list[position].dir_name
                }
            }
            view?.findViewById<RecyclerView>(R.id.rvList)
                ?.run {
                    layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                    adapter = this@DiskUploadFragment.adapter
                }
            view?.findViewById<RecyclerView>(R.id.rvList2)
                ?.run {
                    layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                    adapter = this@DiskUploadFragment.adapter2
                }
            // Keep refreshing while uploads are still in progress
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    if (getData()) {
                        Handler(Looper.getMainLooper()).postDelayed(this, 200)
                    }
                }
            })
            view?.findViewById<SmartRefreshLayout?>(R.id.refresh)?.run {
                setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        getData()
                        // The refresh spinner is closed right after the synchronous reload.
                        refreshLayout.finishRefresh()
                    }
                })
            }
            getData()
        }

    }

    /**
     * Returns true only when the view exists and at least one record is in progress. The polling
     * loop relies on this value to keep going.
     */
    fun getData(): Boolean {
        fun refreshLayout() = view?.findViewById<SmartRefreshLayout?>(R.id.refresh)
        // A missing refresh layout means the view no longer exists. Returning false ends the
        // polling loop.
        if (refreshLayout() != null) {
            // Records with any status other than -1 or 0 appear in neither list.
            val upload = Preference.getUpload("${MyApplication.self?.user_id}")
            val fail = upload.filter { it.status == -1 }
            val doing = upload.filter { it.status == 0 }
            // When both lists are empty, the "none" text takes the place of the whole list area.
            if (fail.isEmpty() && doing.isEmpty()) {
                view?.findViewById<TextView?>(R.id.tvNone)?.run {
                    visibility = View.VISIBLE
                }
                refreshLayout()?.visibility = View.GONE
            } else {
                view?.findViewById<TextView?>(R.id.tvNone)?.run {
                    visibility = View.GONE
                }
                refreshLayout()?.visibility = View.VISIBLE
                view?.findViewById<TextView?>(R.id.tvFail)?.run {
                    text = "上传失败(${fail.size})"
                }
                view?.findViewById<TextView?>(R.id.tvDo)?.run {
                    text = "正在上传(${doing.size})"
                }
                adapter.refreshData(fail.toMutableList(), true)
                // Click handlers are set again on every reload. The bounds check ignores positions
                // that fall outside the list just loaded.
                adapter.setClick { _, data ->
                    if (data < adapter.itemCount) {
                        DialogHelper.disk = adapter.list[data]
                        // Tapping a failed row opens the dialog in state 4, the same state the
                        // "ERROR" broadcast selects.
                        dialogHelper.show().setDialog(4)
                    }
                }
                adapter2.refreshData(doing.toMutableList(), true)
                adapter2.setClick { _, data ->
                    if (data < adapter2.itemCount) {
                        DialogHelper.disk = adapter2.list[data]
                        // Tapping an in-progress row opens the dialog in state 1.
                        dialogHelper.show().setDialog(1)
                    }
                }
                view?.findViewById<RecyclerView>(R.id.rvList2)?.requestLayout()
            }
            return doing.isNotEmpty()
        }
        return false
    }
}
