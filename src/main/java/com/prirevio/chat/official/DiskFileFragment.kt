/*
 * Lists the contents of the app's external Documents folder in a RecyclerView and lets the user
 * step into subfolders, open files and delete entries. Each time the fragment becomes visible it
 * loads the root folder and creates a DialogHelper. getData then rebuilds the screen for one
 * directory: title, path, back button, pull-to-refresh and a new adapter over a snapshot of that
 * directory's entries. Item clicks and long clicks pass the file to dialogHelper, and its
 * callbacks call getData again to redraw the same directory.
 */
package com.prirevio.chat.official

import android.app.Activity
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.prirevio.chat.R
import com.prirevio.core.base.BaseFragment
import java.io.File

class DiskFileFragment : BaseFragment() {
    /**
     * Assigned only after the first getData call, which still works because the adapter's
     * listeners read it only when an item is clicked.
     */
    private lateinit var dialogHelper: DialogHelper
    override fun onResumeView(isVisible: Boolean) {
        super.onResumeView(isVisible)
        if (isVisible) {
            val externalFilesDir = mContext!!.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)

            // 8 is View.GONE, so at the root folder the back button is hidden.
            getData(externalFilesDir,8)
            // Rebuilt on every visible resume, and the callback passed to its constructor reloads
            // the root Documents listing.
            dialogHelper =DialogHelper(mContext!! as Activity){
                getData(externalFilesDir,8)
            }
            view!!.findViewById<RecyclerView>(R.id.rvList)
                ?.apply {
                    layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                }
        }
    }

    // visible: visibility of the back button while showing this directory
    fun getData(dir: File?,visible:Int) {
        // All work happens only when the current view holds the refresh layout; otherwise the call
        // returns without changing anything.
        if (view!!.findViewById<SmartRefreshLayout>(R.id.refresh)!=null){
            if (dir != null && dir.exists() && dir.isDirectory) {
                view!!.findViewById<TextView>(R.id.ivBack)?.visibility =visible


                // Back always reloads the root folder, not the parent, so from any depth one tap
                // returns to the top and hides the button again.
                view!!.findViewById<TextView>(R.id.ivBack)?.setOnClickListener {
                    getData(mContext!!.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),8)
                }
                // Pull-to-refresh also reloads the root rather than the current directory, and
                // ends the refresh animation right after the synchronous reload.
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.setOnRefreshListener {
                    getData(mContext!!.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),8)
                    it.finishRefresh()
                }
                // A new snapshot on each call that the adapter below captures, so positions index
                // this list rather than later disk state; a folder with 3 entries shows 3 in the
                // title.
                val list = dir.listFiles()!!.toMutableList()
                view!!.findViewById<TextView>(R.id.tvTitle)?.text = "本地文件（${list.size}）"
                view!!.findViewById<TextView>(R.id.tvPath)?.text = "${dir.absolutePath}"

                view!!.findViewById<RecyclerView>(R.id.rvList)?.apply {
                    adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                            return object :
                                RecyclerView.ViewHolder(
                                    LayoutInflater.from(mContext!!).inflate(R.layout.item_disk, parent, false)
                                ) {}
                        }

                        override fun getItemCount(): Int = list.size

                        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                            holder.itemView
                                .apply {
                                    if (list[position].isDirectory) {
                                        findViewById<View>(R.id.ivImg).apply {
                                            (this as ImageView)
                                                .setImageResource(R.drawable.ic_chat_file_dir)
                                        }
                                        findViewById<View>(R.id.tvName).apply {
                                            (this as TextView).text = list[position].name
                                        }
                                        // Counts only direct children and shows 0 when the listing
                                        // returns null.
                                        findViewById<View>(R.id.tvSize).apply {
                                            (this as TextView).text = "${list[position].listFiles()?.size ?: 0}个文件"
                                        }

                                        setOnClickListener {
                                            // 0 is View.VISIBLE, so the back button shows inside
                                            // any subfolder.
                                            getData(list[position],0)
                                        }
                                    }else if (list[position].isFile){
                                        findViewById<View>(R.id.tvName).apply {
                                            (this as TextView).text = list[position].name
                                        }
                                        // The extension starts at the last dot: "a.tar.gz" gives
                                        // i=5 and ".gz", while ".bashrc" gives i=0 and the whole
                                        // name.
                                        var i=list[position].name.lastIndexOf(".")
                                        findViewById<View>(R.id.ivImg).apply {
                                            (this as ImageView).setImageResource((if (i >= 0) list[position].name.substring(i) else "").type())
                                        }

                                        findViewById<View>(R.id.tvSize).apply {
                                            (this as TextView).text =list[position].length().size()
                                        }

                                        setOnClickListener {
                                            // When the open dialog calls back, the same directory
                                            // is reloaded and keeps its back-button visibility.
                                            dialogHelper.showOpen(list[position]){
                                                getData(dir,visible)
                                            }
                                        }
                                    }

                                    // Both files and folders offer deletion on long click, and
                                    // returning true consumes the event so the normal click does
                                    // not also fire.
                                    setOnLongClickListener {
                                        dialogHelper.showDelFile(null,list[position]){
                                            getData(dir,visible)
                                        }
                                        true
                                    }
                                }
                        }
                    }
                }

            }else{
                // Null, missing or non-directory input replaces the list with the empty
                // placeholder.
                view!!.findViewById<TextView>(R.id.tvNone).visibility =View.VISIBLE
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh).visibility =View.GONE
            }
        }

    }

    /**
     * This layout must hold tvNone and refresh, since the else branch above reads them without
     * null checks.
     */
    override fun bindView(): Int = R.layout.fragment_disk_file
}
