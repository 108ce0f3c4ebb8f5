/*
 * Drives the bottom sheets for shared file packages: building an upload from a local folder,
 * showing its progress and failure, editing its share settings, and fetching, downloading, sharing
 * or deleting a package. The top-level helpers format byte counts, pick a file-type icon from a
 * name and delete files or folders recursively. Every DialogHelper, watcher and listener reads and
 * writes the one DiskBean kept in the companion's disk, next to the spaceData limits and the cache
 * that carries the picker's request code and target folder. show() must run first to create the
 * sheet, and setDialog then switches it between states. clickUpload sends the settings, and on the
 * server's reply createDirCallback hands the package to DownloadFileService and moves the sheet to
 * the uploading state.
 */
package com.prirevio.chat.official

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.prirevio.chat.R
import com.prirevio.chat.wxapi.PasswordEnglish
import com.prirevio.core.MyApplication
import com.prirevio.core.bean.DiskBean
import com.prirevio.core.bean.DiskData
import com.prirevio.core.bean.DiskModel
import com.prirevio.core.bean.SpaceData
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.BottomDialog
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.DataUtils
import com.prirevio.core.util.Preference
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.text.contains
import kotlin.text.endsWith

/**
 * 转换文件大小
 *
 * @param fileSize
 * @return B/K/M/G
 */
fun size(fileSize: Long): String {
    try {
        val fileSizeString: String
        // Each range includes its upper bound, so 1024 prints "1024B", 1025 prints "1.00K" and
        // 1048576 prints "1024.00K". 1536 gives 1536 / 1024.0 = "1.50K". Zero and negative counts
        // fall to the else branch, so -5 prints "-5B".
        when (fileSize) {
            in 1073741825..Long.MAX_VALUE -> {
                val d = fileSize / 1073741824.0
                fileSizeString = String.format("%.2fG", d)
                return fileSizeString
            }
            in 1048577..1073741824 -> {
                val d = fileSize / 1048576.0
                fileSizeString = String.format("%.2fM", d)
                return fileSizeString
            }
            in 1025..1048576 -> {
                val d = fileSize / 1024.0
                fileSizeString = String.format("%.2fK", d)
                return fileSizeString
            }
            else -> {
                val size = fileSize
                fileSizeString = String.format("%dB", size)
                return fileSizeString
            }
        }
    } catch (e: NumberFormatException) {
        e.printStackTrace()
    }
    // Reached only if formatting throws the caught exception, because every branch above returns.
    return fileSize.toString()
}

/**
 * Extension form used as space.size() in calcSpace. Both forms compile to a static method taking
 * one long, so the JVM name keeps them from clashing.
 */
@JvmName("sizeOf") fun Long.size(): String = size(this)

/**
 * 获取rID
 */
fun type(dir:String):Int{
    // The first match wins and the tests are case-insensitive substring checks anywhere in the
    // name, not only at the end. "clip.mp4" fails every earlier test and gets the media icon, and
    // "photo.png" matches "pn" and gets the picture icon. Any name containing "file" gets the
    // folder icon before its extension is looked at.
    return when {
        dir.contains("file",true)->R.drawable.ic_chat_file_dir
        dir.contains("doc",true)->R.drawable.ic_chat_file_word
        dir.contains("xls",true)->R.drawable.ic_chat_file_excel
        dir.contains("ppt",true)->R.drawable.ic_chat_file_ppt
        dir.contains("jp",true)||dir.contains("pn",true)->R.drawable.ic_chat_file_pic
        dir.contains("zip",true)||dir.contains("rar",true)||dir.contains("7z",true)->R.drawable.ic_chat_file_rar
        dir.contains("mp",true)||dir.contains("wav",true)||dir.contains("avi",true)||dir.contains("rmvb",true)->R.drawable.ic_chat_file_media
        dir.contains("pdf",true)->R.drawable.ic_chat_file_pdf
        else->R.drawable.ic_chat_file_other
    }
}

/**
 * Extension form of type(String); the JVM name keeps it from clashing with the top-level function
 * of the same signature.
 */
@JvmName("typeOf") fun String.type(): Int = type(this)

/**
 * path 可以是一个具体的文件路径,可以是文件夹路径
 * 删除成功后返回true,失败为false
 */
fun delete(fileName: String): Boolean {
    Log.d("delete",fileName)
    val file = File(fileName)
    if (!file.exists()) {
        // 如果文件不存在, 返回false
        return false
    } else {
        if (file.isFile) {
            // 处理文件删除的业务
            return deleteFile(fileName)
        } else {
            // 处理目录删除的业务
            return deleteDirectory(fileName)
        }
    }
}

/**
 * 删除单个文件
 * */
private fun deleteFile(fileName: String): Boolean {
    val file = File(fileName)
    // A missing path or a directory returns false and is left untouched.
    return if (file.exists() && file.isFile) {
        file.delete()
    } else false
}

private fun deleteDirectory(dir: String): Boolean {
    // 如果dir不以文件分隔符结尾, 自动添加文件分隔符
    val dirName = if (dir.endsWith(File.separator)) dir else dir + File.separator
    val dirFile = File(dirName)
    // 如果对应的文件不存在或不是目录
    if (!dirFile.exists() || !dirFile.isDirectory) {
        return false
    }
    // listFiles() gives null when the folder can't be listed; the loop is then skipped and only
    // the final delete is tried. The results of the child deletions are ignored. If any child
    // survives, dirFile.delete() fails on the non-empty folder, and that false is all the caller
    // sees.
    val listFiles = dirFile.listFiles()
    listFiles?.forEach {f ->
        // 删除子文件
        if (f.isFile) {
            deleteFile(f.absolutePath)
        }
        // 删除子目录
        else {
            deleteDirectory(f.absolutePath)
        }
    }
    return dirFile.delete()
}

/**
 * dismissListener runs when the sheet is closed in the uploading state; state 0 installs its own
 * dismiss callback instead.
 */
class DialogHelper(
    internal val context: Activity,
    internal val dismissListener: () -> Unit
) {
    /**
     * Null until show() runs. Every method that works on the sheet goes through dialog?., so calls
     * made before show() do nothing.
     */
    internal var dialog: BottomDialog? = null

    internal fun show(): DialogHelper {
        dialog = BottomDialog(context).show(R.layout.bottom_disk)
        dialog?.find(R.id.ivClose)?.setOnClickListener { dialog?.dismiss() }
        dialog?.findViewById<RecyclerView>(R.id.rvFiles)?.run {
            layoutManager = LinearLayoutManager(this@DialogHelper.context, RecyclerView.VERTICAL, false)
        }
        // Returns this so that calls on the helper can be chained.
        return this
    }

    /**
     * Fills the shared fields from disk and attaches watchers that write edits straight back. The
     * password watcher is attached before ivOn2's block sets the field's text, so that text
     * reaches disk as well. With no password set, disk.password therefore becomes the placeholder
     * "加密传输", which is why clickUpload and showPre treat that value as empty. Name, days and count
     * get their text before their watchers, so loading them writes nothing.
     */
    private fun showCommon() {
        dialog?.run {
            findTxt(R.id.etName)?.run {
                hint = "点击更改(默认生成)"
                text = disk.dir_name
                addTextChangedListener(nameWatcher())
            }
            findImg(R.id.ivOn1)?.run {
                isSelected = disk.is_saved == 1
                setOnClickListener(saveToggleListener(this))
            }
            val pwd = findTxt(R.id.etInput)
            pwd?.run {
                hint = "请输入8位密码"
                addTextChangedListener(passwordWatcher())
            }
            findImg(R.id.ivOn2)?.run {
                if (disk.password.isNotEmpty()) {
                    isSelected = true
                    pwd?.isEnabled = true
                    pwd?.text = disk.password
                } else {
                    isSelected = false
                    pwd?.isEnabled = false
                    pwd?.text = "加密传输"
                }
                setOnClickListener(passwordToggleListener(this, pwd))
            }
            findTxt(R.id.etDays)?.run {
                // The stored days are shown only when they lie in 1..limit. With a limit of 7, a
                // stored 10 leaves the field empty under the default hint.
                val day = spaceData?.able_save_day ?: 7
                hint = "${day}天(默认)"
                if (disk.save_day in 1..day) text = disk.save_day.toString()
                addTextChangedListener(daysWatcher())
            }
            findTxt(R.id.etCount)?.run {
                hint = "不限制(默认)"
                // A count of 0 means unlimited, so only a positive count is shown.
                if (disk.download_time > 0) text = disk.download_time.toString()
                addTextChangedListener(countWatcher())
            }
        }
    }

    internal fun calcSpace() {
        // With no spaceData the limit is 2_000_000_000 bytes. Two 500_000_000-byte files leave
        // 1_000_000_000, which size() prints as "953.67M". Files larger than the limit make space
        // negative, and it is then printed in the byte branch.
        val limit = spaceData?.limit_size ?: 2_000_000_000L
        val space = limit - disk.file_info.map { it.size }.sum()
        val free = space.size()
        dialog?.findTxt(R.id.tvFile)?.run {
            text = "共${disk.file_info.size}个文件/剩余:${free}"
        }
    }

    /**
     * Percent is summed done bytes times 100 over summed total bytes, in integer maths: 150 of 400
     * bytes shows 37%. With no files or all zero-length files the total is 0 and 100% is shown.
     */
    private fun uploadPercent(): Long {
        val done = disk.file_info.map { it.done }.sum()
        val count = disk.file_info.map { it.size }.sum()
        return if (count == 0L) 100L else done * 100 / count
    }

    // state: -1 close, 0 add files, 1 uploading, 2 progress update, 3 upload complete, 4 upload failed
    internal fun setDialog(state: Int) {
        dialog?.run {
            when (state) {
                -1 -> dismiss()
                // Editing a new package: files can still be removed or added, and nothing is sent
                // until btnUpload calls clickUpload.
                0 -> {
                    findTxt(R.id.tvTitle)?.text = "添加文件"
                    findViewById<RecyclerView>(R.id.rvFiles)?.run {
                        adapter = DiskItemAdapter(0).apply {
                            refreshData(disk.file_info, true)
                            setCountListener(diskCountListener())
                        }
                    }
                    find(R.id.ivDel)?.run {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            // The picker copies into a folder named after the last segment of
                            // disk.path under the app's Documents directory, using request code
                            // 1002.
                            val dir = File(disk.path).name
                            openFiles(1002, dir)
                        }
                    }
                    calcSpace()
                    showCommon()
                    // etInput is not in this list; showCommon has already enabled or disabled it
                    // according to whether a password is set.
                    listOf(findTxt(R.id.etName), findImg(R.id.ivOn1), findImg(R.id.ivOn2)).forEach {
                        it?.isEnabled = true
                    }
                    find(R.id.llBtn)?.visibility = View.GONE
                    find(R.id.llChange)?.visibility = View.GONE
                    find(R.id.llShare)?.visibility = View.VISIBLE
                    find(R.id.btnUpload)?.setOnClickListener { clickUpload() }
                    setOnDismissListener(dismissCallback())
                    // Not hideable in this state; every other state sets it back to true.
                    behavior.isHideable = false
                }
                // Everything is read-only while the service uploads, and the button shows the
                // running percentage. Closing the sheet now runs the constructor's dismissListener
                // instead of the state-0 callback.
                1 -> {
                    findTxt(R.id.tvTitle)?.text = "正在上传"
                    findViewById<RecyclerView>(R.id.rvFiles)?.run {
                        adapter = DiskItemAdapter(0).apply {
                            refreshData(disk.file_info, true)
                        }
                    }
                    find(R.id.ivDel)?.visibility = View.GONE
                    calcSpace()
                    showCommon()
                    listOf(findTxt(R.id.etName), findImg(R.id.ivOn1), findTxt(R.id.etInput), findImg(R.id.ivOn2)).forEach {
                        it?.isEnabled = false
                    }
                    find(R.id.llBtn)?.visibility = View.GONE
                    find(R.id.llChange)?.visibility = View.GONE
                    find(R.id.llShare)?.visibility = View.VISIBLE
                    findTxt(R.id.btnUpload)?.run {
                        isEnabled = false
                        text = "正在上传（${uploadPercent()}%）"
                    }
                    setOnDismissListener { dismissListener() }
                    behavior.isHideable = true
                }
                // Called for each progress report. The list gets a new adapter so each file's done
                // bytes show. Once the overall percent reaches 100, the state moves on to 3 by
                // recursion, so completion is detected here.
                2 -> {
                    findViewById<RecyclerView>(R.id.rvFiles)?.run {
                        adapter = DiskItemAdapter(0).apply {
                            refreshData(disk.file_info, true)
                        }
                    }
                    val p = uploadPercent()
                    if (p == 100L) setDialog(3)
                    else findTxt(R.id.btnUpload)?.text = "正在上传（${p}%）"
                    behavior.isHideable = true
                }
                3 -> {
                    // The finished view is not drawn from local data. httpUpdate first fetches the
                    // directory detail and replaces disk with the server's copy, and only then
                    // runs the initializer built here.
                    val func = uploadUpdate(this, helper = this@DialogHelper, state)
                    httpUpdate(func)
                }
                4 -> {
                    // After a failure, the fields show the stored values through showPre and
                    // become editable again. Any edit or toggle calls changeView, which swaps the
                    // share bar for the change bar. The bottom button becomes a retry that
                    // restarts the service with "re-upload".
                    findTxt(R.id.tvTitle)?.text = "上传失败"
                    findViewById<RecyclerView>(R.id.rvFiles)?.run {
                        adapter = DiskItemAdapter(0).apply {
                            refreshData(disk.file_info, true)
                        }
                    }
                    find(R.id.ivDel)?.visibility = View.GONE
                    calcSpace()
                    // showPre fills the fields before the watchers below exist, so this first fill
                    // does not open the change bar.
                    showPre()
                    listOf(findTxt(R.id.etName), findImg(R.id.ivOn1), findImg(R.id.ivOn2)).forEach {
                        it?.isEnabled = true
                    }

                    findTxt(R.id.etDays)?.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        override fun afterTextChanged(s: Editable?) {
                            changeView()
                        }
                    })
                    findTxt(R.id.etName)?.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        override fun afterTextChanged(s: Editable?) {
                            changeView()
                        }
                    })
                    findTxt(R.id.etCount)?.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        override fun afterTextChanged(s: Editable?) {
                            changeView()
                        }
                    })
                    findImg(R.id.ivOn1)?.setOnClickListener {
                        // The switch state is kept in the view's tag as "0" or "1" rather than
                        // read back from isSelected.
                        if (it.tag == "0") {
                            it.tag = "1"
                            it.isSelected = true
                        } else {
                            it.tag = "0"
                            it.isSelected = false
                        }
                        changeView()
                    }
                    findImg(R.id.ivOn2)?.setOnClickListener(encryptToggleListener(this, this@DialogHelper, state))

                    find(R.id.llBtn)?.let {
                        it.visibility = View.VISIBLE
                        // The share entry opens showShare with the take code current at click
                        // time.
                        it.setOnClickListener(shareBtnListener(it, this))
                    }
                    findTxt(R.id.btnUpload)?.run {
                        setBackgroundResource(R.drawable.btn_fc2)
                        setTextColor(Color.parseColor("#222222"))
                        isEnabled = true
                        text = "重新上传"
                        setOnClickListener(reuploadListener(this, this@DialogHelper, state))
                    }
                    find(R.id.llChange)?.visibility = View.GONE
                    find(R.id.llShare)?.visibility = View.VISIBLE
                    behavior.isHideable = true
                }
            }
        }
    }

    internal fun httpUpdate(func: () -> Unit) {
        // func runs even when the reply carries no data, and it then draws from the unchanged
        // disk.
        HttpRetro.req(HttpRetro.api.dirDetail("1", disk.id.toString())) {
            httpUpdateCallback(this, func)(it)
        }
    }

    /**
     * Uses only the folder's direct children as the package's files; subfolders are not descended
     * into. The user id and folder are written to disk first, and the !! throws if no application
     * instance is set. A missing, unreadable or empty folder shows a toast and keeps the previous
     * file_info, while disk.path already points to the new folder.
     */
    internal fun addPathFile(directory: String): DialogHelper {
        disk.uid = MyApplication.self!!.user_id
        disk.path = directory
        val fs = File(directory).listFiles()?.map {
            DiskData().apply {
                name = it.name
                this.path = it.path
                size = it.length()
            }
        }?.toMutableList()
        Log.d("addPathFile", Gson().toJson(fs))
        if (fs.isNullOrEmpty()) Toast.makeText(context, "未获取到文件", Toast.LENGTH_SHORT).show()
        else disk.file_info = fs
        return this
    }

    private fun clickUpload() {
        // The accepted passwords are the placeholder (encryption off), empty, or exactly 8
        // characters, so "abc" stops here with a toast. The placeholder check is needed because
        // showCommon writes that text into disk.password when no password is set.
        if (disk.password != "加密传输" && disk.password != "" && disk.password.length != 8) {
            return Toast.makeText(context, "密码长度为8位", Toast.LENGTH_SHORT).show()
        }
        val dir = File(disk.path)
        // dir_type is the extension, dot included, when the folder holds exactly one file, e.g.
        // "a.pdf" gives ".pdf"; otherwise "file". A single file name without a dot also gives
        // "file".
        val dir_type = if (dir.listFiles()?.size == 1) {
            val f = dir.listFiles()!![0].name
            if (f.contains(".")) f.substring(f.lastIndexOf(".")) else "file"
        } else "file"
        // A typed name renames the local folder first, and every entry path is rebuilt under the
        // new folder so later reads find the files. If renameTo fails, disk.path keeps the old
        // folder and the entry paths stay under it.
        if (disk.dir_name.isNotEmpty()) {
            File(dir.parentFile, disk.dir_name).apply {
                if (dir.renameTo(this)) disk.path = this.absolutePath
            }
            disk.file_info.forEach { it.path = disk.path + "/" + it.name }
        } else disk.dir_name =dir.name
        // A save_day of 0, from empty or non-numeric input, is sent as able_save_day, or as 7
        // without spaceData. The placeholder password is sent as an empty string.
        val params = mapOf(
            "token" to Preference.token,
            "uid" to MyApplication.self?.user_id.toString(),
            "password" to if (disk.password != "加密传输") disk.password else "",
            "save_day" to if (disk.save_day != 0) disk.save_day else spaceData?.able_save_day ?: 7,
            "download_time" to disk.download_time,
            "is_saved" to disk.is_saved,
            "is_restrict" to disk.is_restrict,
            "dir_name" to disk.dir_name,
            "dir_type" to dir_type
        )
        // Nothing else changes in the sheet until the reply arrives, and a reply without data
        // leaves it in state 0.
        HttpEngine.createDir(params, createDirCallback(this))
    }

    /**
     * Opens a separate code-entry sheet that is not stored in dialog; its listeners receive this
     * helper so they can act on the entered code.
     */
    internal fun showBottomCode() {
        val d = BottomDialog(context).show(R.layout.bottom_code)
        val p = d.findViewById<PasswordEnglish>(R.id.peCode)
        p?.setPasswordListener(passwordListener(d, p, this))
        d.click(intArrayOf(R.id.ivClose, R.id.btnNext, R.id.tvPaste), codeClickListener(p, this))
    }

    /**
     * Resets every settings field to what disk holds, dropping unsaved edits; it is used by the
     * change bar's cancel and after a confirmed change. A placeholder password in disk is cleared
     * to empty first, so the switch reads off and the field shows the placeholder, disabled. The
     * two visibility lines must stay last: setting these texts fires the state-4 watchers, which
     * call changeView and open the change bar, and those final lines close it again.
     */
    fun showPre() {
        dialog?.run {
            val day = spaceData?.able_save_day ?: 7
            findTxt(R.id.etDays)?.run { text = if (disk.save_day == 0) "$day" else disk.save_day.toString() }
            findTxt(R.id.etName)?.run { text = disk.dir_name }
            findTxt(R.id.etCount)?.run { text = if (disk.is_restrict == 1) "${disk.download_time}" else "不限制" }
            findImg(R.id.ivOn1)?.run { isSelected = disk.is_saved == 1 }
            if (disk.password == "加密传输") disk.password = ""
            findImg(R.id.ivOn2)?.run { isSelected = disk.password.isNotEmpty() }
            findTxt(R.id.etInput)?.run { isEnabled = disk.password.isNotEmpty() }
            findTxt(R.id.etInput)?.run { text = if (disk.password.isEmpty()) "加密传输" else disk.password }
            find(R.id.llChange)?.visibility = View.GONE
            find(R.id.llShare)?.visibility = View.VISIBLE
        }
    }

    /**
     * Cancel and confirm get their listeners each time the change bar goes from hidden to shown.
     * While the bar is already visible, further edits change nothing here.
     */
    fun changeView() {
        dialog?.run {
            find(R.id.llShare)?.run {
                if (visibility == View.VISIBLE) visibility = View.GONE
            }
            find(R.id.llChange)?.let {
                if (it.visibility == View.GONE) {
                    it.visibility = View.VISIBLE
                    find(R.id.btnCancel)?.setOnClickListener { showPre() }
                    find(R.id.btnChange)?.setOnClickListener(changeConfirmListener(this, this@DialogHelper))
                }
            }
        }
    }

    internal fun showBottomDownload(data: DiskBean) {
        // Makes sure a local folder named after the package exists under the app's external
        // Documents directory. It then clears the file selection and asks the server for the file
        // list with the take code; BottomDownloadCallback handles the reply.
        val image = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val imageFile = File(image, data.dir_name)
        if (!imageFile.exists() || !imageFile.isDirectory) Log.d("copyDir", "mkdirs = ${imageFile.mkdirs()}")
        data.file_info = mutableListOf()
        HttpRetro.req(HttpRetro.api.fileList(data.id.toString(), data.take_code)) {
            bottomDownloadCallback(this, data)(it)
        }
    }

    internal fun download(data: DiskBean, bottomDialog: BottomDialog) {
        // Refuses an empty selection. The service starts only inside the callback of
        // countDownloadTime, so it runs after that request completes, and it receives the package
        // as JSON under "download".
        if (data.file_info.isEmpty()) {
            return Toast.makeText(context, "未选择文件", Toast.LENGTH_SHORT).show()
        }
        HttpRetro.req(HttpRetro.api.countDownloadTime(data.id.toString(), data.take_code)) {
            context.startService(
                Intent(context, DownloadFileService::class.java).putExtras(Bundle().apply {
                    putString("download", Gson().toJson(data))
                })
            )
            Toast.makeText(context, "开始下载,请去传输列表查看", Toast.LENGTH_SHORT).show()
            bottomDialog.dismiss()
        }
    }

    internal fun showDel() {
        // The confirm prompt hands this helper to ShowDelConfirmAction, which acts on the positive
        // choice.
        CustomDialog.showTipTwoDialog(context, "是否确认删除", "删除后已生成的取件码和链接将会失效，未存储至网盘的文件不会被保存", delCallback(this))
    }

    internal fun showDelFile(dir: BottomDialog?, file: File, r: (() -> Unit)? = null) {
        // Any button other than the positive one just closes the prompt. On confirm, the path is
        // removed with the top-level delete, recursively for folders. Only a true result closes
        // the caller's sheet dir and runs r; otherwise a toast reports the failure and both stay
        // as they are.
        CustomDialog.showTipTwoDialog(context, "是否确认删除", "删除后将丢失本地文件") {
            d, view ->
            if (view.id == R.id.tv_dialog_pos) {
                d.dismiss()
                if (delete(file.absolutePath)) {
                    dir?.dismiss()
                    r?.invoke()
                } else {
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show()
                }
            } else {
                d.dismiss()
            }
        }
    }

    internal fun showPassword(data: DiskBean) {
        val d = BottomDialog(context).show(R.layout.bottom_password)
        d.findViewById<EditText>(R.id.etInput)?.run {
            addTextChangedListener(passwordInputWatcher(d, this, this@DialogHelper, data))
        }
        // Close and next share one action; the entered password is handled by the input watcher,
        // which also receives the package data.
        d.click(intArrayOf(R.id.ivClose, R.id.btnNext), passwordCancel())
    }

    internal fun showShare(takeCode: String) {
        val d = BottomDialog(context).show(R.layout.bottom_disk_share)
        d.findViewById<TextView>(R.id.tv1)?.run {
            text = "复制取件码($takeCode)"
            // Only the copy entry gets its own listener carrying the take code; cancel and the two
            // other entries share shareNoop's action.
            setOnClickListener(copyCodeListener(this, d, this@DialogHelper, takeCode))
        }
        d.click(intArrayOf(R.id.tvCancel, R.id.tv2, R.id.tv3), shareNoop())
    }

    internal fun showOpen(file: File, r: () -> Unit) {
        val d = BottomDialog(context).show(R.layout.bottom_disk_open)
        // Cancel and both entries go to one action, which receives the sheet, the file and the r
        // callback to run afterwards.
        d.click(intArrayOf(R.id.tvCancel, R.id.tv2, R.id.tv1), openListener(d, this, file, r))
    }

    internal fun showLimit() {
        // Only shows the notice; the five-file cap in its text is not checked here.
        CustomDialog.showTipTwoDialog(context, "列表文件已达上限", "当前列表最多可添加5个文件，请删除部分文件后重试", limitCallback())
    }

    internal fun openFiles(code: Int, dir: String) {
        // The request code and the target folder go into the shared cache before the picker opens,
        // because copyDir later reads cache["dir"] as the folder to copy into. The folder is
        // created under the app's external Documents directory if it is missing.
        cache["code"] = code
        val document = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val documentFile = File(document, dir)
        if (!documentFile.exists() || !documentFile.isDirectory) Log.d("copyDir", "mkdirs = ${documentFile.mkdirs()}")
        cache["dir"] = documentFile.path
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.data = Uri.fromFile(HttpRetro.cacheDir)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // A failure to start the chooser, such as no app able to handle it, ends in a toast
        // instead of a crash.
        try {
            ActivityCompat.startActivityForResult(context, Intent.createChooser(intent, "请选择一个要上传的文件"), code, null)
        } catch (e: Exception) {
            Toast.makeText(context, "请安装文件管理器", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns the first clip item as text, or "" when there is no clipboard service or no clip.
     */
    internal fun getClipboardContent(): String {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if ((clipboardManager?.primaryClip?.itemCount ?: 0) > 0) {
            val description = clipboardManager?.primaryClip?.getItemAt(0)
            return description?.coerceToText(context)?.toString() ?: ""
        }
        return ""
    }

    internal fun copyDir(uri: Uri, result: (File) -> Unit) {
        // Copies a picked file into the folder stored by openFiles and passes the copy to result;
        // a null parse result does nothing. The size check adds the new file to the files already
        // in that folder. With the default 2_000_000_000 limit, 1_500_000_000 already present plus
        // a 600_000_000 file totals 2_100_000_000 and is refused with a dialog.
        val file = DataUtils.parseUri(uri, context)
        if (file != null) {
            val list = File(cache["dir"].toString()).listFiles()
            val size = list?.map { it.length() }?.sum() ?: 0L
            val limit = spaceData?.limit_size ?: 2_000_000_000L
            if (size + file.length() > limit) {
                CustomDialog.showTipTwoDialog(context, "添加失败", "文件包总大小已达上限，当前最大容量为$limit", copyDirCallback())
                return
            }
            val outputFile = File(cache["dir"].toString(), file.name)
            // An existing file of the same name is replaced rather than duplicated.
            if (outputFile.exists() && outputFile.isFile) outputFile.delete()
            outputFile.createNewFile()
            try {
                val inputStream = FileInputStream(file)
                val outputStream = FileOutputStream(outputFile)
                var n: Int
                val buffer = ByteArray(1024)
                // Copies in 1 KB chunks until read returns -1. result runs only after both streams
                // are closed, and an exception is printed without calling result.
                while (-1 != inputStream.read(buffer).also { n = it }) {
                    outputStream.write(buffer, 0, n)
                }
                inputStream.close()
                outputStream.flush()
                outputStream.close()
                result(outputFile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only afterTextChanged acts, passing the whole field text to set on every change.
     */
    private fun diskWatcher(set: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            set(s.toString())
        }
    }

    // The sheet's fields write straight into the shared disk that clickUpload sends.
    private fun nameWatcher() = diskWatcher { disk.dir_name = it }

    private fun passwordWatcher() = diskWatcher { disk.password = it }

    /**
     * Empty or non-numeric text stores 0, which clickUpload sends as the default number of days.
     */
    private fun daysWatcher() = diskWatcher { disk.save_day = it.toIntOrNull() ?: 0 }

    // A count above 0 turns the download limit on.
    private fun countWatcher() = diskWatcher {
        disk.download_time = it.toIntOrNull() ?: 0
        disk.is_restrict = if (disk.download_time > 0) 1 else 0
    }

    private fun saveToggleListener(view: ImageView) = ShowCommonSaveToggleListener(view)

    private fun passwordToggleListener(view: ImageView, pwd: TextView?) = ShowCommonPasswordToggleListener(view, pwd)

    private fun diskCountListener() = RemoveFileAction

    private fun dismissCallback() = DeleteOnDismissListener

    /**
     * The state passed here and to encryptToggleListener is the state setDialog was called with.
     */
    private fun uploadUpdate(dialog: BottomDialog, helper: DialogHelper, state: Int) = SetDialogInitializer(dialog, helper, state)

    private fun encryptToggleListener(dialog: BottomDialog, helper: DialogHelper, state: Int) = SetDialogToggleListener(dialog, helper, state)

    /**
     * disk.take_code is read when the button is clicked, so a code stored by createDirCallback or
     * httpUpdate after this listener was made is still used.
     */
    private fun shareBtnListener(view: View, dialog: BottomDialog) = View.OnClickListener { showShare(disk.take_code) }

    // Starts the service again from the first file marked failed and shows the uploading state.
    private fun reuploadListener(view: TextView, helper: DialogHelper, state: Int) = View.OnClickListener {
        disk.status = 0
        // The package is saved with status 0 before the service starts, and the sheet moves to
        // state 1 without waiting for the service.
        Preference.setUpload(disk)
        helper.context.startService(Intent(helper.context, DownloadFileService::class.java).putExtra("re-upload", Gson().toJson(disk)))
        helper.setDialog(1)
    }

    // The directory detail from the server replaces the shared disk before func draws it.
    private fun httpUpdateCallback(helper: DialogHelper, func: () -> Unit): (DiskModel) -> Unit = {
        it.data?.let { data -> disk = data }
        func()
    }

    // Once the server has created the directory, every file starts at 0 bytes done and the
    // service uploads them one by one.
    private fun createDirCallback(helper: DialogHelper): (DiskModel) -> Unit = {
        it.data?.let { data ->
            disk.id = data.id
            disk.take_code = data.take_code
            disk.status = 0
            disk.file_info.forEach { f -> f.done = 0 }
            Preference.setUpload(disk)
            helper.context.startService(Intent(helper.context, DownloadFileService::class.java).putExtra("upload", Gson().toJson(disk)))
            helper.setDialog(1)
        }
    }

    // Sends the edited settings, then shows them as saved.
    private fun changeConfirmListener(dialog: BottomDialog, helper: DialogHelper) = View.OnClickListener {
        // The password is read from the field only while the ivOn2 switch is on; otherwise an
        // empty password is sent, turning encryption off. A password that is set must be exactly 8
        // characters.
        val password = if (dialog.findImg(R.id.ivOn2)?.isSelected == true) dialog.findTxt(R.id.etInput)?.text.toString() else ""
        if (password.isNotEmpty() && password.length != 8) {
            return@OnClickListener Toast.makeText(helper.context, "密码长度为8位", Toast.LENGTH_SHORT).show()
        }
        val name = dialog.findTxt(R.id.etName)?.text.toString()
        val saved = if (dialog.findImg(R.id.ivOn1)?.isSelected == true) 1 else 0
        // Non-numeric days keep the current save_day. A non-numeric count becomes 0, which also
        // turns the limit off: a count of "3" sends restrict 1 and count 3, while "" sends 0 and
        // 0.
        val days = dialog.findTxt(R.id.etDays)?.text.toString().toIntOrNull() ?: disk.save_day
        val count = dialog.findTxt(R.id.etCount)?.text.toString().toIntOrNull() ?: 0
        val restrict = if (count > 0) 1 else 0
        // disk changes only inside the request's callback, so showPre then redraws the fields from
        // exactly the values that were sent.
        HttpRetro.req(HttpRetro.api.update_dir_info(disk.id.toString(), name, "$saved", password, "$restrict", "$days", "$count")) {
            disk.dir_name = name
            disk.is_saved = saved
            disk.password = password
            disk.save_day = days
            disk.download_time = count
            disk.is_restrict = restrict
            helper.showPre()
        }
    }

    private fun copyDirCallback(): (AlertDialog, View) -> Unit = { d, _ -> d.dismiss() }

    private fun passwordListener(d: BottomDialog, p: PasswordEnglish, helper: DialogHelper) = ShowBottomCodePasswordListener(d, p, helper)

    private fun codeClickListener(p: PasswordEnglish?, helper: DialogHelper) = ShowBottomCodeClickAction(p, helper)

    private fun bottomDownloadCallback(helper: DialogHelper, data: DiskBean) = BottomDownloadCallback(helper, data)

    private fun delCallback(helper: DialogHelper) = ShowDelConfirmAction(helper)

    private fun passwordInputWatcher(d: BottomDialog, et: EditText, helper: DialogHelper, data: DiskBean) = ShowPasswordInputWatcher(d, et, helper, data)

    private fun passwordCancel() = ShowPasswordClickAction

    private fun copyCodeListener(tv: TextView, d: BottomDialog, helper: DialogHelper, takeCode: String) = ShowShareCopyListener(tv, d, helper, takeCode)

    private fun shareNoop() = ShowShareClickAction

    private fun openListener(d: BottomDialog, helper: DialogHelper, file: File, r: () -> Unit) = ShowOpenClickAction(d, helper, file, r)

    private fun limitCallback() = ShowLimitDismissAction

    /**
     * Shared by every DialogHelper and the listener classes, so one package is edited at a time in
     * the process, and a new helper sees whatever the last one left in disk. A null spaceData
     * means the defaults used above: 7 days and 2_000_000_000 bytes.
     */
    companion object {
        var disk = DiskBean()
        var spaceData: SpaceData? = null
        /**
         * Holds the picker's request code (1001 by default, 1002 when adding files from state 0)
         * and the target folder path written by openFiles.
         */
        val cache = mutableMapOf<String, Any>(
            "code" to 1001, "dir" to ""
        )
    }
}
