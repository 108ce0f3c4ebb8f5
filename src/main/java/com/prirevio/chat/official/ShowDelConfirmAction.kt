/*
 * Answers the delete confirmation: the positive button deletes the shared disk's directory, and
 * any other button only closes the alert.
 */
package com.prirevio.chat.official

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.prirevio.chat.R
import com.prirevio.core.net.HttpRetro

internal class ShowDelConfirmAction(
    val dialogHelper: DialogHelper
) :
    Function2<AlertDialog, View, Unit> {
    override fun invoke(dialog: AlertDialog, v: View) {
        if (v.id == R.id.tv_dialog_pos) {
            // Delete the directory, then close both dialogs on success
            HttpRetro.req(HttpRetro.api.delDir(DialogHelper.disk.id.toString())) {
                // Runs only when the reply's code is 200. On failure req shows the message and
                // both dialogs stay open.
                ShowDelDoneAction(this, dialog).invoke(it)
            }
        } else {
            dialog.dismiss()
        }
    }

}
