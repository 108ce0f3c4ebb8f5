/*
 * Handles the file action sheet: open the file, delete it through the helper, or cancel. sheet
 * supplies the context for starting activities, while d, the dialog that reported the click, is
 * the one dismissed. r is passed to showDelFile unchanged.
 */
package com.prirevio.chat.official

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.prirevio.chat.R
import com.prirevio.chat.history.FileActivity
import com.prirevio.core.util.BottomDialog
import com.prirevio.core.util.CustomDialog
import java.io.File

internal class ShowOpenClickAction(
    private val sheet: BottomDialog,
    private val dialogHelper: DialogHelper,
    private val file: File,
    private val r: () -> Unit
) : Function2<BottomDialog, Int, Unit> {
    override fun invoke(d: BottomDialog, v: Int) {
        when (v) {
            R.id.tv1 -> {
                // Opening tries the in-app FileActivity first. The system viewer is tried only if
                // starting that activity throws.
                try {
                    sheet.context.startActivity(
                        Intent(sheet.context, FileActivity::class.java)
                            .putExtra("activity_intent_single_data", file.absolutePath)
                    )
                } catch (e: Exception) {
                    try {
                        val intent = Intent()
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = Intent.ACTION_VIEW
                        val type = "*/*"
                        val fileUri: Uri
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            fileUri = FileProvider.getUriForFile(
                                sheet.context, sheet.context.packageName,
                                file
                            )
                        } else {
                            fileUri = Uri.fromFile(file)
                        }
                        intent.setDataAndType(fileUri, type)
                        sheet.context.startActivity(intent)
                    } catch (e: Exception) {
                        CustomDialog.showSimpleTip(sheet.context, "打开失败,没有找到指定方式打开该文件")
                    }
                }
                // The sheet closes after any of the three outcomes.
                d.dismiss()
            }
            R.id.tv2 -> {
                dialogHelper.showDelFile(d, file, r)
            }
            R.id.tvCancel -> {
                d.dismiss()
            }
        }
    }

}
