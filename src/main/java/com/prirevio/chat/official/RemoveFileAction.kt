/*
 * Drops the file_info entry at the given index of the shared disk.
 */
package com.prirevio.chat.official

import com.prirevio.chat.official.DialogHelper.Companion.disk

internal object RemoveFileAction : (Int) -> Unit {
    override fun invoke(position: Int) {
        disk.file_info.removeAt(position)
    }
}
