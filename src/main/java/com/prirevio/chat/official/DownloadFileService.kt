/*
 * Runs disk transfers that arrive as JSON intent extras. Uploads send a DiskBean's files one at a
 * time through HttpEngine.uploadDisk, and downloads fetch them one at a time into the app's
 * Documents folder. Each chain moves on by recursion from the completion callback of the current
 * transfer, and cachePosition holds the next index per disk id. Upload state is saved and
 * broadcast at every step, and a polling thread rebroadcasts it every 500 ms while status is 0.
 * For a download entry, done is 0 once started, the remaining bytes during transfer, size on
 * success and -2 on failure.
 */
package com.prirevio.chat.official

import android.app.IntentService
import android.content.Intent
import android.os.Environment
import android.util.Log
import com.google.gson.Gson
import com.prirevio.core.MyApplication
import com.prirevio.core.bean.DiskBean
import com.prirevio.core.bean.DiskData
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.Preference
import java.io.File

class DownloadFileService : IntentService("LookTalkDiskService") {

    /**
     * Next file index per disk id. Upload and download chains share this map, so both use the same
     * entry for a given id.
     */
    private var cachePosition: MutableMap<Int, Int> = HashMap()

    /**
     * The four extras are checked independently, so an intent carrying several of them starts each
     * matching job in this order.
     */
    override fun onHandleIntent(intent: Intent?) {
        intent?.apply {
            getStringExtra("upload")?.also {
                Log.d("upload", it)
                val disk = Gson().fromJson(it, DiskBean::class.java)
                cachePosition[disk.id] = 0
                update(disk)
                th(disk)
            }
        }
        intent?.apply {
            getStringExtra("re-upload")?.also { s ->
                Log.d("re-upload", s)
                val disk = Gson().fromJson(s, DiskBean::class.java)
                // Resumes from the first file marked failed (-2). If none failed, it starts from
                // the first file.
                cachePosition[disk.id] = disk.file_info.indexOfFirst { it.done == -2L }.coerceAtLeast(0)
                update(disk)
                th(disk)
            }
        }
        intent?.apply {
            getStringExtra("download")?.also {
                Log.d("Download", it)
                val disk = Gson().fromJson(it, DiskBean::class.java)
                Preference.setDownload(disk.uid, disk.file_info)
                cachePosition[disk.id] = 0
                download(disk)
            }
        }
        intent?.apply {
            getStringExtra("re-download")?.also {
                Log.d("re-download", it)
                val disk = Gson().fromJson(it, DiskData::class.java)
                // Retries one file only: the empty callback starts no following file and leaves
                // cachePosition unchanged.
                download(disk) {}
            }
        }
    }

    private fun th(diskBean: DiskBean) {
        Thread {
            while (diskBean.status == 0) {
                Thread.sleep(500)
                // Nothing after DONE or ERROR: a late UPLOAD would put the failed sheet back to progress.
                if (diskBean.status == 0) sendUpload("UPLOAD", diskBean)
            }
        }.start()
    }

    private fun download(diskBean: DiskBean) {
        // With three files the chain calls this with i = 0, 1 and 2, and the call with i = 3 saves
        // the final list and stops.
        val i = cachePosition[diskBean.id] ?: 0
        // 没有下一集了
        if (i >= diskBean.file_info.size) {
            Preference.setDownload(diskBean.uid, diskBean.file_info)
            return
        }
        // Copies the disk's folder and access codes onto the entry so the single-file download can
        // build its path and pass them to downloadDisk.
        diskBean.file_info[i].apply {
            this.dir_name = diskBean.dir_name
            this.take_code = diskBean.take_code
            this.password = diskBean.password
            this.done = 0
        }
        download(diskBean.file_info[i]) {
            // 缓存下一集的位置
            cachePosition[diskBean.id] = i + 1
            // 启动下一集
            download(diskBean)
        }
    }

    private fun download(diskBean: DiskData, next: () -> Unit) {
        val externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val dir = File(externalFilesDir, diskBean.dir_name)
        val file = File(dir, diskBean.name)
        // The directory may equal the Documents folder, but the file must lie strictly inside it.
        // A name resolving outside, such as one containing .., is marked -2 and the chain skips to
        // the next file without touching disk.
        if (!isWithin(externalFilesDir, dir, true) || !isWithin(externalFilesDir, file, false)) {
            diskBean.done = -2
            Preference.setDownload(MyApplication.self!!.user_id, diskBean)
            next.invoke()
            return
        }
        if (!dir.exists() && !dir.isDirectory) {
            dir.mkdirs()
        }
        if (file.exists() || file.isFile) {
            file.delete()
        }
        file.createNewFile()
        diskBean.done = 0
        Preference.setDownload(MyApplication.self!!.user_id, diskBean)
        HttpEngine.downloadDisk(diskBean.url, diskBean.take_code, diskBean.password, file, object : HttpEngine.ProgressListener {
            override fun onProgress(done: Boolean, totalBytes: Long, remainingBytes: Long) {
                // Stores the bytes still to come, not the bytes received.
                diskBean.done = remainingBytes
                Preference.setDownload(MyApplication.self!!.user_id, diskBean)
            }
        }) {
            Log.d("response", Gson().toJson(it))
            if (it["code"] == 200) {
                diskBean.done = diskBean.size
            } else {
                diskBean.done = -2
            }
            Preference.setDownload(MyApplication.self!!.user_id, diskBean)
            next.invoke()
        }
    }


    private fun isWithin(base: File?, target: File, allowSame: Boolean): Boolean {
        val basePath = (base ?: File("")).canonicalPath
        val targetPath = target.canonicalPath
        if (targetPath == basePath) return allowSame
        // The separator is appended so a sibling such as Documents2 does not count as a child of
        // Documents.
        return targetPath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
    }

    private fun update(diskBean: DiskBean) {
        // 找出上传index
        val i = cachePosition[diskBean.id] ?: 0
        // 全部文件上传完成后
        if (i >= diskBean.file_info.size) {
            // Status 1 and DONE wait for the showDir callback, so the poller keeps sending UPLOAD
            // until that callback runs.
            HttpRetro.req(HttpRetro.api.showDir(diskBean.id)) {
                diskBean.status = 1
                sendUpload("DONE", diskBean)
            }
            return
        }
        // 上传文件
        HttpEngine.uploadDisk(File(diskBean.file_info[i].path), diskBean.id.toString(), object : HttpEngine.ProgressListener {
            override fun onProgress(done: Boolean, totalBytes: Long, remainingBytes: Long) {
                diskBean.file_info[i].done = totalBytes - remainingBytes
            }
        }) {
            Log.d("response", Gson().toJson(it))
            if (it["code"] == 200) {
                // The server's DiskData replaces the local entry but keeps the local path, and
                // done is set to the full size.
                diskBean.file_info[i] = (it["file"] as DiskData).apply {
                    this.path = diskBean.file_info[i].path
                    this.done = diskBean.file_info[i].size
                }
                // 记录上传位置
                cachePosition[diskBean.id] = i + 1
                update(diskBean)
                sendUpload("UPLOAD", diskBean)
            } else {
                // Status -1 stops the poller and ends the chain. The entry's -2 is what re-upload
                // searches for to resume.
                diskBean.status = -1
                diskBean.file_info[i].done = -2L
                sendUpload("ERROR", diskBean)
            }
        }
    }

    private fun sendUpload(action: String, diskBean: DiskBean?) {
        if (diskBean != null) {
            Preference.setUpload(diskBean)
        }
        val intent = Intent("$packageName.DownloadFileService")
        intent.putExtra("upOrDown", "up")
        intent.putExtra("action", action)
        if (diskBean != null)
            intent.putExtra("id", diskBean.id)
        sendBroadcast(intent)
    }

}
