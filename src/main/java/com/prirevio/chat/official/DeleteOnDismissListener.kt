/*
 * Passes the shared disk's path from DialogHelper's companion to delete whenever the dialog
 * closes.
 */
package com.prirevio.chat.official

import android.content.DialogInterface

import com.prirevio.chat.official.DialogHelper.Companion.disk

internal object DeleteOnDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(p0: DialogInterface?) {
        delete(disk.path)
    }
}
