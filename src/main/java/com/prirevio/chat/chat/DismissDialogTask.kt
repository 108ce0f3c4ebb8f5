/*
 * A stateless singleton Runnable that dismisses the CustomDialog whenever it runs.
 */
package com.prirevio.chat.chat

import com.prirevio.core.util.CustomDialog

object DismissDialogTask : Runnable {

    override fun run() {
        CustomDialog.dismissDialog()
    }

}
