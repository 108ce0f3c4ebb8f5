/*
 * One shared handler that closes the alert whichever of its views was clicked.
 */
package com.prirevio.chat.official

import android.view.View
import androidx.appcompat.app.AlertDialog

internal object ShowLimitDismissAction: Function2<AlertDialog, View, Unit> {
    override fun invoke(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

}
