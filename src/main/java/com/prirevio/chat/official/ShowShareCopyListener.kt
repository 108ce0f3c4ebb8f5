/*
 * Copies the pick-up code to the clipboard as plain text and confirms with a toast. It then closes
 * both the share sheet and the helper's dialog, so the share flow ends after one copy.
 */
package com.prirevio.chat.official

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.prirevio.core.util.BottomDialog

internal class ShowShareCopyListener(
    private val copyButton: TextView,
    private val bottomDialog: BottomDialog,
    private val dialogHelper: DialogHelper,
    private val takeCode: String
) : View.OnClickListener {
    override fun onClick(it: View?) {
        (copyButton.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).apply {
            this.setPrimaryClip(ClipData.newPlainText("取件码", takeCode))
            Toast.makeText(copyButton.context, "复制成功", Toast.LENGTH_SHORT).show()
            bottomDialog.dismiss()
            // When the helper has no dialog, only the sheet closes.
            dialogHelper.dialog?.dismiss()
        }
    }

}
