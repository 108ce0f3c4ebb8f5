/*
 * Previews a local file whose path comes from agentStr inside a TbsReaderView, and offers to open
 * the same file in another app. initView builds a bundle with the file path and the HttpRetro
 * cache directory as the temp path. It asks the reader to pre-open the file by its extension, and
 * opens it only if that check succeeds. The next button shows a confirm dialog that launches an
 * ACTION_VIEW intent. onDestroy tears down wb and stops the reader.
 */
package com.prirevio.chat.history

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.tencent.smtt.sdk.TbsReaderView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.CustomDialog
import kotlinx.android.synthetic.main.activity_file.*
import java.io.File

class FileActivity : BaseActivity() {
    private var readerView: TbsReaderView? = null
    override fun bindLayout(): Int {
        return R.layout.activity_file
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener {
            finish()
        }
        val bundle = Bundle()
        bundle.putString("filePath", agentStr)
        bundle.putString("tempPath", HttpRetro.cacheDir.path)
        readerView = TbsReaderView(
            this
        ) { _: Int?, _: Any?, _: Any? -> }
        // A null reader gives a null flag, which the next line treats as false, so openFile is
        // skipped.
        val isPreOpenFlag = readerView?.preOpen(getFileType(agentStr ?: ""), false)
        if (isPreOpenFlag ?: false) {
            readerView?.openFile(bundle)
        }
        flContainer.addView(readerView)
        ivNext.setOnClickListener {
            CustomDialog.showTipTwoDialog(mContext!!, "文件管理器打开", "该文件存在于本地路径： /Android/data/com.prirevio.chat/files/ 下") { dialog: AlertDialog, dialogView: View ->
                dialog.dismiss()
                // Only the positive button launches the viewer; any other button just closes the
                // dialog.
                when (dialogView.id) {
                    R.id.tv_dialog_pos -> try {
                        val intent = Intent()
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = Intent.ACTION_VIEW
                        var uri: Uri? = null
                        // From Android N onward the file is shared through a content URI with a
                        // read grant; older versions pass a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // The FileProvider authority passed here is the app's package name.
                            uri = FileProvider.getUriForFile(mContext!!, mContext!!.packageName, File(agentStr))
                        } else {
                            uri = Uri.fromFile(File(agentStr))

                        }
                        // The wildcard MIME type leaves the choice of app open rather than tying
                        // it to the extension.
                        intent.setDataAndType(uri, "*/*")
                        startActivity(intent)
                    } catch (e: Exception) {
                        CustomDialog.showSimpleTip(mContext!!, "打开失败,没有找到指定方式打开该文件")
                    }
                }
            }
        }
    }

    /**
     * Returns the text after the last dot, so "report.pdf" gives "pdf", while a path with no dot
     * or an empty path gives "".
     */
    private fun getFileType(path: String): String {
        if (TextUtils.isEmpty(path)){return ""}
        val dot = path.lastIndexOf('.')
        return if (dot > -1) {
            path.substring(dot + 1)
        } else {
            ""
        }
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun doBusiness() {
    }
    override fun onDestroy() {
        if (wb != null) {
            val parent = wb.parent
            (parent as ViewGroup).removeView(wb)
            wb.clearHistory()
            wb.clearCache(true)
            wb.destroy()
        }
        readerView?.onStop()
        super.onDestroy()
    }
}
