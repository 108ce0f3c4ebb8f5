/*
 * Shows the user's uploaded disk directories in a list and drives an upload dialog for them.
 * onFirstView registers a broadcast receiver and fetches space info, and only then builds the
 * DialogHelper on a background thread and calls refreshData, which loads the directory list and
 * creates the adapter the first time a list arrives. The two tab buttons open a code sheet or
 * start a new upload, after checking the file limit and storage permission. The picked folder
 * comes back through onActivityResult and is handed to DialogHelper. The static fields on
 * DialogHelper (disk, spaceData, cache) are the shared state that links the receiver, row clicks,
 * tab clicks and activity results.
 */
package com.prirevio.chat.official

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseAdapter
import com.prirevio.core.base.BaseFragment
import com.prirevio.core.bean.DirBean
import com.prirevio.core.bean.DiskBean
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.Preference
import java.text.SimpleDateFormat
import java.util.Locale

class DiskTransferFragment: BaseFragment(), View.OnClickListener {

    /**
     * Assigned only inside the spaceInfo callback, so every use below relies on that request
     * having finished first.
     */
    lateinit var dialogHelper: DialogHelper
    /**
     * Created lazily on the first non-empty list, which is why both branches of refreshData check
     * isInitialized.
     */
    lateinit var adapter: BaseAdapter<DirBean>

    private val receiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            // A missing id becomes 0. Download broadcasts, and uploads for any disk other than the
            // one the dialog currently holds, are ignored.
            val id = intent?.getIntExtra("id", 0) ?: 0
            if (intent?.getStringExtra("upOrDown") != "up" || id != DialogHelper.disk.id) {
                return
            }

            val uid = MyApplication.self?.user_id.toString()
            // Reloads the stored upload state for this user and disk. If nothing is stored, the
            // broadcast is dropped and the dialog is left unchanged.
            val disk = Preference.getUpload(uid, id.toString()) ?: return
            DialogHelper.disk = disk

            // UPLOAD | DONE | ERROR
            val action = intent?.getStringExtra("action")
            Log.d("receiver", "up + $id +$action + ${Gson().toJson(DialogHelper.disk)}")

            // Maps each service action to dialog state 2, 3 or 4; any other action leaves the
            // dialog as it is.
            when(action) {
                "UPLOAD" -> dialogHelper.setDialog(2)
                "DONE" -> dialogHelper.setDialog(3)
                "ERROR" -> dialogHelper.setDialog(4)
            }
        }
    }

    override fun onFirstView() {
        super.onFirstView()

        // The action is the package name plus ".DownloadFileService". The receiver is unregistered
        // in onDestroy.
        mContext!!.registerReceiver(receiver, IntentFilter(mContext!!.packageName + ".DownloadFileService"))
        val rvList = requireView().findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(mContext!!, RecyclerView.VERTICAL, false)

        HttpRetro.req(HttpRetro.api.spaceInfo()) {
            Thread {
                dialogHelper = DialogHelper(mContext!!) { refreshData() }
                // spaceData is set before refreshData runs, so the tvAdd label can use the
                // server's upload limit instead of the fallback of 5.
                DialogHelper.spaceData = it.data
                refreshData()
            }.start()
        }

        val refresh = requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        refresh.setOnRefreshListener {
            refreshData()
            // Closes the pull indicator after 200 ms without waiting for the list request.
            it.finishRefresh(200)
        }
    }

    /**
     * Asks a parent DiskFragment to refresh its own view, then reloads the list with the argument
     * "0". The tab listeners are attached only once a list response arrives.
     */
    private fun refreshData() {

        val parent = parentFragment
        if (parent is DiskFragment) {
            parent.onResumeView(true)
        }

        HttpRetro.req(HttpRetro.api.diskList("0")) {
            requireView().findViewById<ImageView>(R.id.tab1).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.tab2).setOnClickListener(this)

            val list = it.data?.data
            // A null or empty list shows the placeholder and clears any existing adapter so that
            // stale rows disappear.
            if (list.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llExist).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvNone).visibility = View.VISIBLE
                if (::adapter.isInitialized) adapter.refreshData(mutableListOf<DirBean>(), true)
            } else {
                requireView().findViewById<LinearLayout>(R.id.llExist).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvNone).visibility = View.GONE

                if (!::adapter.isInitialized) {
                    adapter = object : BaseAdapter<DirBean>(R.layout.item_disk_show, null) {
                        override fun onBindView(v: View, vt: Int) {

                            val item = this.list[vt]
                            v.findViewById<TextView>(R.id.tvName).text = item.dir_name
                            // expire_at is in seconds and is scaled to ms. Integer division plus
                            // one rounds up: 30 hours left gives 108,000,000/86,400,000 = 1, +1 =
                            // 2 days. 90 minutes left gives 2 hours. Under an hour, or already
                            // past, falls to the last label.
                            val expire = item.expire_at * 1000L - System.currentTimeMillis()
                            val endAt = when{
                                expire > 1000*60*60*24 -> "${expire/(1000*60*60*24)+1}天后过期"
                                expire > 1000*60*60 -> "${expire/(1000*60*60)+1}小时后过期"
                                else -> "即将过期"
                            }
                            v.findViewById<TextView>(R.id.tvSize).text = "${item.count_download} 次下载·${item.file_count} 项·$endAt"
                            v.findViewById<ImageView>(R.id.ivImg).setImageResource(type(item.dir_type))
                            v.findViewById<TextView>(R.id.tvState).text = size(item.dir_size)

                        }
                    }
                    // Tapping a row stores its id as the shared disk and opens the dialog in state
                    // 3, the same state the receiver uses for DONE.
                    adapter.setClick { _, p ->
                        DialogHelper.disk.id = adapter.list[p].id
                        dialogHelper.show().setDialog(3)
                    }
                    val rvList = requireView().findViewById<RecyclerView>(R.id.rvList)
                    rvList.adapter = adapter
                }

                adapter.refreshData(it.data?.data?.toMutableList(), true)
                // Falls back to a limit of 5 when space info is missing.
                val ableUpload = DialogHelper.spaceData?.able_upload_file ?: 5
                val size = it.data?.data?.size ?: 0
                requireView().findViewById<TextView>(R.id.tvAdd).text = "已添加$size/${ableUpload}个文件"
            }
        }
    }

    override fun onClick(v: View) {
        if (v == requireView().findViewById<ImageView>(R.id.tab1)) {
            dialogHelper.showBottomCode()

        } else if (v == requireView().findViewById<ImageView>(R.id.tab2)) {
            val ableUpload = DialogHelper.spaceData?.able_upload_file ?: 5
            val rvList = requireView().findViewById<RecyclerView>(R.id.rvList)
            // Counts the rows of the adapter currently attached; this is 0 before any adapter is
            // set.
            val size = rvList.adapter?.itemCount ?: 0
            if (size >= ableUpload) {
                dialogHelper.showLimit()
                return
            }

            // Request code 104 is matched in onRequestPermissionsResult. Resetting disk to a fresh
            // DiskBean starts a new upload. The folder name ends in a MMddHHmmss timestamp, e.g. 5
            // March 14:07:09 gives 0305140709.
            ActivityUtils.permission(mContext!!, Manifest.permission.READ_EXTERNAL_STORAGE, 104) {
                DialogHelper.disk = DiskBean()
                dialogHelper.show()
                dialogHelper.openFiles(1001, "文件夹${SimpleDateFormat("MMddHHmmss", Locale.CHINA).format(System.currentTimeMillis())}")
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 0 is PackageManager.PERMISSION_GRANTED. A grant given later opens the picker with a
        // fixed folder name.
        if (requestCode == 104 && grantResults.isNotEmpty() && 0 == grantResults[0]) {
            dialogHelper.openFiles(1001, "文件夹Temp")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val key = DialogHelper.cache["code"]
        // Acts only when cache["code"] holds an Int equal to the request code; any other result is
        // ignored.
        if (key !is Int || requestCode != key) {
            return
        }
        if (data != null) {
            // Copies the selected URI, then adds the files from cache["dir"] and moves the dialog
            // to state 0. A null result sets state -1.
            dialogHelper.copyDir(data.data) {
                dialogHelper.addPathFile(DialogHelper.cache["dir"].toString()).setDialog(0)
            }
        } else {
            dialogHelper.setDialog(-1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onFirstView.
        mContext!!.unregisterReceiver(receiver)
    }

    override fun bindView() = R.layout.fragment_disk_transfer
}
